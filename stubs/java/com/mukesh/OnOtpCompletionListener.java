// Stand-in for the OtpView library (com.mukesh), which is not served here: told the code once all
// its digits are typed.
package com.mukesh;

public interface OnOtpCompletionListener {
    void onOtpCompleted(String otp);
}
