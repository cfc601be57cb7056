/*
 * A patch of the host, not part of the game: a Java agent that mends two places where
 * MicroEmulator 2.0.4 departs from MIDP 2.0, as the emulator's classes load. ./start.sh and the
 * tests run the emulator with -javaagent:target/AdventureWithTed-hostfix.jar.
 * - Sprite.collidesWithPixelLevel finds a frame in its sheet by the sheet's row count where the
 *   column count belongs, so a pixel-level collision with a frame of a sheet wider than it is tall
 *   (the race's pickups, boosts and slow pads: 11 by 2) reads outside the image and throws, which
 *   stops the race's timer. Those reads are turned to the column count.
 * - Displayable.removeCommand(null) throws NullPointerException, where MIDP has it do nothing, as
 *   for any command the screen does not hold; the ad screen removes commands that it never made.
 */
package emulator;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;
import java.util.function.UnaryOperator;

import org.objectweb.asm.ClassAdapter;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodAdapter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

public final class HostFix implements ClassFileTransformer {
    private static final String SPRITE = "javax/microedition/lcdui/game/Sprite";

    public static void premain(String options, Instrumentation instrumentation) {
        instrumentation.addTransformer(new HostFix());
    }

    public byte[] transform(ClassLoader loader, String className, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
        if (SPRITE.equals(className)) {
            return mend(bytes, "collidesWithPixelLevel", method -> new MethodAdapter(method) {
                public void visitFieldInsn(int opcode, String owner, String field, String type) {
                    super.visitFieldInsn(opcode, owner, owner.equals(SPRITE) && field.equals("rows") ? "cols" : field, type);
                }
            });
        }
        if ("javax/microedition/lcdui/Displayable".equals(className)) {
            return mend(bytes, "removeCommand", method -> new MethodAdapter(method) {
                public void visitCode() {
                    super.visitCode();
                    Label held = new Label();
                    super.visitVarInsn(Opcodes.ALOAD, 1);
                    super.visitJumpInsn(Opcodes.IFNONNULL, held);
                    super.visitInsn(Opcodes.RETURN);
                    super.visitLabel(held);
                }
            });
        }
        return null;
    }

    /** the class with the named method passed through the mend */
    private static byte[] mend(byte[] bytes, String methodName, UnaryOperator<MethodVisitor> mend) {
        ClassWriter patched = new ClassWriter(0);
        new ClassReader(bytes).accept(new ClassAdapter(patched) {
            public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
                MethodVisitor method = super.visitMethod(access, name, desc, signature, exceptions);
                return name.equals(methodName) ? mend.apply(method) : method;
            }
        }, 0);
        return patched.toByteArray();
    }
}
