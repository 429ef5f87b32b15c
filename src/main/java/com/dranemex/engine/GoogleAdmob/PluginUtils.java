package com.dranemex.engine.GoogleAdmob;

import android.widget.PopupWindow;

import com.google.android.gms.ads.AdRequest;
import com.dranemex.engine.Native;

/**
 * Helpers for the banner: error texts, dp to pixels, and the popup offsets for a position code.
 */
public class PluginUtils {

    // Position codes sent by the game.
    public static final int POSITION_TOP = 0;
    public static final int POSITION_BOTTOM = 1;
    public static final int POSITION_TOP_LEFT = 2;
    public static final int POSITION_TOP_RIGHT = 3;
    public static final int POSITION_BOTTOM_LEFT = 4;
    public static final int POSITION_BOTTOM_RIGHT = 5;
    // 6 is the center; it and any other code take the default branches below.

    /**
     * The text for an ad load error code reported by the SDK.
     */
    public static String getErrorReason(int errorCode) {
        switch (errorCode) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                return "Internal error";
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                return "Invalid request";
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                return "Network Error";
            case AdRequest.ERROR_CODE_NO_FILL:
                return "No fill";
            default:
                return "Unknown error " + errorCode;
        }
    }

    public static float convertDpToPixel(float dp) {
        return dp * Native.getContext().getResources().getDisplayMetrics().density;
    }

    /**
     * x offset for showAsDropDown anchored at the root view's left edge. Top, bottom and center are
     * centred across.
     */
    public static int getHorizontalOffsetForPositionCode(int positionCode, int adViewWidth, int rootWidth) {
        switch (positionCode) {
            case POSITION_TOP_LEFT:
            case POSITION_BOTTOM_LEFT:
                return 0;
            case POSITION_TOP_RIGHT:
            case POSITION_BOTTOM_RIGHT:
                return rootWidth - adViewWidth;
            default:
                return (rootWidth - adViewWidth) / 2;
        }
    }

    /**
     * y offset for showAsDropDown anchored at the root view's bottom edge, so the top is
     * -rootHeight.
     */
    public static int getVerticalOffsetForPositionCode(int positionCode, int adViewHeight, int rootHeight) {
        switch (positionCode) {
            case POSITION_TOP:
            case POSITION_TOP_LEFT:
            case POSITION_TOP_RIGHT:
                return -rootHeight;
            case POSITION_BOTTOM:
            case POSITION_BOTTOM_LEFT:
            case POSITION_BOTTOM_RIGHT:
                return -adViewHeight;
            default:
                return -(rootHeight + adViewHeight) / 2;
        }
    }

    public static void setPopUpWindowLayoutType(PopupWindow popupWindow, int layoutType) {
        popupWindow.setWindowLayoutType(layoutType);
    }
}
