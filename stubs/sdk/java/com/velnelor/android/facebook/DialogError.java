// Stand-in for the sign-in/share SDK's DialogError (no such service here): the error type
// DialogListener names; the stand-in never raises it.
package com.velnelor.android.facebook;

public class DialogError extends RuntimeException {
}
