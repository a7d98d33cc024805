package com.lowdragmc.lowdraglib2.gui.ui.style;

/**
 * Enum representing the different sources of styling information.
 */
public enum StyleOrigin {
    /**
     * Represents the default style set in the resources.
     */
    DEFAULT(0),
    /**
    * Represents the token variable set in the stylesheets.
    */
    STYLESHEET(2),
    /**
     * Represents the temporary style set by the user.
     */
    USER(3),
    /**
     * Represents the style set internally by the component.
     */
    INLINE(4),
    /**
     * Represents the style set by an animation.
     */
    ANIMATION(5),
    /**
     * Represents the !important style. This style has the highest priority. (user agent style !important rules still have a higher priority.)
     * Never mark the user agent style as !important unless you know what you are doing.
     */
    IMPORTANT(6);


    /**
     * Larger values take precedence, so IMPORTANT (6) outranks every other origin listed here. No
     * constant uses the value 1.
     */
    public final int priority;

    StyleOrigin(int priority) {this.priority = priority;}
}
