/*
 * A patch of the host, not part of the game. MicroEmulator 2.0.4's Sprite.collidesWithPixelLevel
 * finds a frame in its sheet by the sheet's row count where the column count belongs, so a
 * pixel-level collision with a frame of a sheet that is wider than it is tall (the race's pickups,
 * boosts and slow pads: 11 by 2) reads outside the image and throws IllegalArgumentException, which
 * stops the race's timer. install() defines the emulator's own Sprite with those reads turned to the
 * column count, before anything loads it; main then starts MicroEmulator.
 */
package emulator;

import java.io.InputStream;
import java.lang.invoke.MethodHandles;

import javax.microedition.lcdui.game.Layer;

import org.objectweb.asm.ClassAdapter;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodAdapter;
import org.objectweb.asm.MethodVisitor;

public final class SpriteFix {
    private static final String SPRITE = "javax/microedition/lcdui/game/Sprite";

    public static void main(String[] args) throws Exception {
        install();
        org.microemu.app.Main.main(args);
    }

    public static void install() throws Exception {
        InputStream original = ClassLoader.getSystemResourceAsStream(SPRITE + ".class");
        ClassWriter patched = new ClassWriter(0);
        new ClassReader(original).accept(new ClassAdapter(patched) {
            public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
                MethodVisitor method = super.visitMethod(access, name, desc, signature, exceptions);
                if (!name.equals("collidesWithPixelLevel")) {
                    return method;
                }
                return new MethodAdapter(method) {
                    public void visitFieldInsn(int opcode, String owner, String field, String type) {
                        super.visitFieldInsn(opcode, owner, owner.equals(SPRITE) && field.equals("rows") ? "cols" : field, type);
                    }
                };
            }
        }, 0);
        MethodHandles.privateLookupIn(Layer.class, MethodHandles.lookup()).defineClass(patched.toByteArray());
    }
}
