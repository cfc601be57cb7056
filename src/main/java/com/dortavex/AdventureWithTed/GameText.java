/*
 * Holds the game's fixed display strings as public statics: a privacy policy link, an about line,
 * the control help and the story text.
 */
package com.dortavex.AdventureWithTed;

public final class GameText {

    public static String privacyUrl = "http://www.studio.example/privacypolicy.html";
    public static String gameDescription = "This game is developed purely for fun by Example Studio.";
    public static String controlsHelp = "right key to move right. press left key to move left . up to speed up and down to speed down ";
    /**
     * The story text ends with a tab character.
     */
    public static String gameStory = "In \"Sharp Cut\",you have to drive your bike towards the vehicles coming "
            + "from the other direction.But be careful ,its not at all easy.You will get high score depending upon "
            + "the minimum distance between you and other vehicles.But don't collide with them."
            + "Collision with other vehicles will lead to game over.You can also buy another "
            + "bike to drive.You can buy it with the point gained by you.\t";
}
