/*
 * Builds tables once, at class load, that turn enum ordinals into case numbers starting at 1;
 * displayModeSwitchMapping is the one kept.
 */
package app.blank;

import core.BlankVerdict;
import core.PageState;

import display.DisplayMode;

public abstract class EnumOrdinalMap {
    public static final int[] displayModeSwitchMapping;

    static {
        int[] pageStateMapping = new int[PageState.values().length];
        pageStateMapping[0] = 1;
        pageStateMapping[1] = 2;
        pageStateMapping[4] = 3;
        pageStateMapping[2] = 4;
        pageStateMapping[3] = 5;
        pageStateMapping[5] = 6;
        int[] displayModeMapping = new int[DisplayMode.values().length];
        displayModeMapping[0] = 1;
        displayModeMapping[1] = 2;
        displayModeMapping[2] = 3;
        // DisplayMode ordinals 0, 1 and 2 map to 1, 2 and 3. Any other ordinal keeps Java's
        // default 0, which matches none of those numbers.
        displayModeSwitchMapping = displayModeMapping;
        int[] verdictMapping = new int[BlankVerdict.values().length];
        verdictMapping[BlankVerdict.NOTHING.ordinal()] = 1;
        verdictMapping[BlankVerdict.WAIT.ordinal()] = 2;
        verdictMapping[BlankVerdict.RELOAD.ordinal()] = 3;
        verdictMapping[BlankVerdict.SHOW_ERROR.ordinal()] = 4;
        verdictMapping[BlankVerdict.SHOW_WEBVIEW_OUTDATED.ordinal()] = 5;
    }
}
