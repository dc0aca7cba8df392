// Stand-in for the sign-in/share SDK's FacebookError (no such service here): the error type
// the listeners name; the stand-in never raises it.
package com.velnelor.android.facebook;

public class FacebookError extends RuntimeException {
}
