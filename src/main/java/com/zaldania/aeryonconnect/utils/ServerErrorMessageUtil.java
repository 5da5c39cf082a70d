/*
 * Maps an HTTP error status to a message string resource and resolves that resource through a
 * Context.
 */
package com.zaldania.aeryonconnect.utils;

import android.content.Context;

import com.zaldania.aeryonconnect.R;

public class ServerErrorMessageUtil {

    public static String getErrorMessage(Context context, int errorResponseCode) {
        return context.getString(getErrorMessageStringId(errorResponseCode));
    }

    public static int getErrorMessageStringId(int errorResponseCode) {
        // 400 and 404 share one message and every code of 500 or above uses server_error_500, so
        // 503 maps there. Other codes, such as 402 or 302, fall through to the default.
        if (errorResponseCode == 401) {
            return R.string.server_error_401;
        } else if (errorResponseCode == 403) {
            return R.string.server_error_403;
        } else if (errorResponseCode == 404 || errorResponseCode == 400) {
            return R.string.server_error_400_404;
        } else if (errorResponseCode >= 500) {
            return R.string.server_error_500;
        } else {
            return R.string.server_error_default;
        }
    }
}
