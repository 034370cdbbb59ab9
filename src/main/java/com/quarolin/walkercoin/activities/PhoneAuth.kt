/*
 * Verifies a phone number with Firebase phone authentication, then logs in or signs up with the
 * backend and opens MainActivity. onCreate builds the number and the Firebase callbacks, then
 * starts verification. onCodeSent stores the verification id and resend token and starts a
 * 120-second countdown that locks the resend link, while failures and timeouts unlock it. The six
 * typed digits go through verifyCode and signInWithCredential, or Firebase completes the step by
 * itself. Either way, handleAuthSuccess picks requestLogin or requestSignup from the FROM_ACTIVITY
 * extra, and a successful reply stores the user before MainActivity opens.
 */
package com.quarolin.walkercoin.activities

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.FirebaseException
import com.google.firebase.FirebaseTooManyRequestsException
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthProvider
import com.quarolin.walkercoin.R
import com.quarolin.walkercoin.model.UserModel
import com.quarolin.walkercoin.model.UserResponse
import com.quarolin.walkercoin.services.RetrofitClient
import com.quarolin.walkercoin.utilities.AppUtils
import com.quarolin.walkercoin.utilities.PrefsManager
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.concurrent.TimeUnit

class PhoneAuth : AppCompatActivity(), View.OnClickListener {

    private lateinit var auth: FirebaseAuth
    private lateinit var callbacks: PhoneAuthProvider.OnVerificationStateChangedCallbacks
    /**
     * Set by onCodeSent and passed to resendCode so that Firebase can force a new SMS.
     */
    var resendToken: PhoneAuthProvider.ForceResendingToken? = null
    private var countDownTimer: CountDownTimer? = null
    /**
     * False while the countdown runs and true after a failure, a timeout or a failed sign-in; the
     * resend click is honoured only when it is true.
     */
    private var canResend = false
    
    /**
     * True from startVerification until a failure or an automatic completion. It is saved across
     * recreation so that onStart can restart the flow.
     */
    private var verifyInProgress: Boolean = false
    /**
     * Stays empty until onCodeSent has run.
     */
    private var verificationId: String = ""
    private var mobileNumber: String = ""
    private val verifyInProgressKey = "key_verify_in_progress"
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_phone_auth)
        
        // The extra is stored without a plus sign; for example, "4412345" becomes "+4412345".
        mobileNumber = "+" + intent.getStringExtra("mobile")
        val resendCodeText = findViewById<TextView>(R.id.resend_code)
        val confirmBtn = findViewById<Button>(R.id.confirmCode)
        
        Toast.makeText(this,mobileNumber,Toast.LENGTH_LONG).show()
        Log.wtf("onCreate","onCreate"+mobileNumber)
        // Restore instance state
        if (savedInstanceState != null) {
            // Restored here by hand, ahead of the system's own call after onStart, so
            // verifyInProgress is already set when onStart decides whether to restart
            // verification.
            onRestoreInstanceState(savedInstanceState)
        }

        auth = FirebaseAuth.getInstance()

        // Must be assigned before startVerification, which hands these callbacks to Firebase;
        // onStart also passes them whenever it restarts verification.
        callbacks = object : PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            override fun onCodeSent(verificationId: String,
                                    token: PhoneAuthProvider.ForceResendingToken) {
                // The countdown starts once a code is on its way. The id and token saved next are
                // what verifyCode and resendCode use later.
                startResendTimer()
                this@PhoneAuth.verificationId = verificationId
                resendToken = token
            }

            override fun onVerificationFailed(exception: FirebaseException) {
                // Any failure unlocks resending and clears the in-progress flag, so onStart will
                // not restart the flow.
                resetResendTimer()
                verifyInProgress = false

                Toast.makeText(applicationContext,exception.message, Toast.LENGTH_LONG).show()
                if (exception is FirebaseAuthInvalidCredentialsException) {
                    // Invalid request
                    Toast.makeText(applicationContext,"Invalid phone number.", Toast.LENGTH_LONG).show()
                } else if (exception is FirebaseTooManyRequestsException) {
                    // The SMS quota for the project has been exceeded
                    Toast.makeText(this@PhoneAuth,"Quota exceeded.", Toast.LENGTH_SHORT).show()
                }

            }

            override fun onCodeAutoRetrievalTimeOut(verificationId: String) {
                super.onCodeAutoRetrievalTimeOut(verificationId)
                // The auto-retrieval window uses the same 120 seconds the timer counts, so
                // resending unlocks at about the moment the counter reaches zero.
                resetResendTimer()
            }

            // Called when Firebase verifies the number without a typed code, for example by
            // reading the SMS on its own; sign-in then goes ahead at once.
            override fun onVerificationCompleted(credential: PhoneAuthCredential) {
                verifyInProgress = false
                signInWithCredential(credential)
            }
        }

        if (mobileNumber.isEmpty()) {
            Toast.makeText(this," empty phone number entered", Toast.LENGTH_SHORT).show()
            return
        }

// Start the flow only for a non-empty number
        startVerification(mobileNumber)
        // Skipped by the early return above, so the digit fields auto-advance only once
        // verification has started.
        setupCodeWatchers()
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.back_btn -> {
                onBackPressed()
            }
            R.id.confirmCode -> {
                val digit1 = findViewById<EditText>(R.id.code1).text.toString()
                val digit2 = findViewById<EditText>(R.id.code2).text.toString()
                val digit3 = findViewById<EditText>(R.id.code3).text.toString()
                val digit4 = findViewById<EditText>(R.id.code4).text.toString()
                val digit5 = findViewById<EditText>(R.id.code5).text.toString()
                val digit6 = findViewById<EditText>(R.id.code6).text.toString()
                // Digits are joined in field order. The empty check catches only the case where
                // all six fields are blank, so partial input such as "12" with four empty fields
                // still goes to verifyCode.
                val code = digit1+digit2+digit3+digit4+digit5+digit6
                if (TextUtils.isEmpty(code)) {
                    findViewById<EditText>(R.id.code1).error = "Cannot be empty."
                    return
                }
                verifyCode(verificationId, code)
            }
            R.id.resend_code -> {
                // Clicks are ignored while the countdown runs.
                if (canResend) {
                    resendCode(mobileNumber, resendToken)
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Resume verification if it was in progress when the Activity was stopped.
        if (verifyInProgress && mobileNumber.isNotEmpty()) {
            startVerification(mobileNumber)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only the in-progress flag survives recreation; the verification id, token and timer are
        // not saved, so a restart begins a new verification.
        outState.putBoolean(verifyInProgressKey, verifyInProgress)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        verifyInProgress = savedInstanceState.getBoolean(verifyInProgressKey)
    }

    /**
     * Requests an SMS code with a 120-second timeout and marks verification as in progress; the
     * activity argument ties the callbacks to this activity's lifecycle.
     */
    private fun startVerification(mobile:String) {
        PhoneAuthProvider.getInstance()
            .verifyPhoneNumber(mobile,
                120L,
                TimeUnit.SECONDS,
                this,
                callbacks)
        verifyInProgress = true
    }

    fun setupCodeWatchers() {
        // One watcher serves all six fields and acts on whichever view holds focus: once that
        // field contains a character, focus moves to the field on its right, and a field with no
        // right neighbour keeps focus.
        val textWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val currentFocus = currentFocus as EditText
                currentFocus?.let {
                    if (it.length() > 0) {
                        it.focusSearch(View.FOCUS_RIGHT)?.requestFocus()
                    }
                }
            }
            override fun afterTextChanged(s: Editable?) {

            }
        }

        findViewById<EditText>(R.id.code1).addTextChangedListener(textWatcher)
        findViewById<EditText>(R.id.code2).addTextChangedListener(textWatcher)
        findViewById<EditText>(R.id.code3).addTextChangedListener(textWatcher)
        findViewById<EditText>(R.id.code4).addTextChangedListener(textWatcher)
        findViewById<EditText>(R.id.code5).addTextChangedListener(textWatcher)
        findViewById<EditText>(R.id.code6).addTextChangedListener(textWatcher)
    }

    /**
     * Same request as startVerification plus the resend token, which forces a fresh SMS;
     * verifyInProgress is left as it is.
     */
    private fun resendCode(mobile: String, token: PhoneAuthProvider.ForceResendingToken?) {
        PhoneAuthProvider.getInstance()
            .verifyPhoneNumber(mobile,
                120L,
                TimeUnit.SECONDS,
                this,
                callbacks,
                token)
    }

    /**
     * Any exception thrown while building the credential or starting sign-in ends in the generic
     * error message.
     */
    private fun verifyCode(verificationId: String, code: String) {
        try{
            val credential = PhoneAuthProvider.getCredential(verificationId, code)
            signInWithCredential(credential)

        }catch (e:Exception){
            Toast.makeText(this, getString(R.string.error), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The listener is registered with the activity, so it is dropped when the activity stops. On
     * success the Firebase uid is passed on, and a null uid arrives as the text "null" because
     * toString is called on the nullable value.
     */
    private fun signInWithCredential(credential: PhoneAuthCredential) {
        auth.signInWithCredential(credential)
            .addOnCompleteListener(this, OnCompleteListener { task ->
                if (task.isSuccessful) {
                    val uid = task.result?.user?.uid
                    handleAuthSuccess(uid.toString())
                } else {
                    // A failed sign-in, such as a wrong code, unlocks resending at once and resets
                    // the counter to zero.
                    resetResendTimer()
                    Toast.makeText(this, task.exception?.message, Toast.LENGTH_LONG).show()
                    if (task.exception is FirebaseAuthInvalidCredentialsException) {
                        // Invalid code
                    }
                }
            })
    }

    /**
     * Cancels any earlier countdown first so that two timers never write the counter. The resend
     * link is greyed and made unclickable, and onFinish leaves it that way until a callback calls
     * resetResendTimer.
     */
    fun startResendTimer() {
        countDownTimer?.cancel()
        canResend = false
        findViewById<TextView>(R.id.resend_code).setTextColor(
            ContextCompat.getColor(this, android.R.color.darker_gray)
        )
        findViewById<TextView>(R.id.resend_code).isClickable = false

        countDownTimer = object : CountDownTimer(120000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Example: 95000 ms remaining gives 1 minute and 35 seconds, shown as 01:35.
                val minutes = (millisUntilFinished / 60000) % 60
                val seconds = (millisUntilFinished / 1000) % 60
                findViewById<TextView>(R.id.counter_txt).text =
                    String.format("%02d:%02d", minutes, seconds)
            }
            override fun onFinish() {

            }
        }.start()
    }

    override fun onDestroy() {
        // Stops ticks that would otherwise keep writing to this activity's views after it is
        // destroyed.
        countDownTimer?.cancel()
        super.onDestroy()
    }

    /**
     * Undoes startResendTimer: stops the countdown, turns the resend link white and clickable, and
     * shows 00:00.
     */
    fun resetResendTimer() {
        countDownTimer?.cancel()
        canResend = true
        findViewById<TextView>(R.id.resend_code).setTextColor(
            ContextCompat.getColor(this, R.color.white)
        )
        findViewById<TextView>(R.id.resend_code).isClickable = true
        findViewById<TextView>(R.id.counter_txt).text = "00:00"
    }

    fun requestSignup(name: String, mobile: String, email: String, gender: String, inviteCode: String, fauthId: String, deviceId: String, language: String) {

        // Sends the signup form fields to the backend, with the Firebase uid as fauthId.
        RetrofitClient().createApi().register(name, mobile, email, gender, inviteCode , fauthId, deviceId, language).enqueue(object : Callback<UserResponse> {
            override fun onResponse(call: Call<UserResponse>, response: Response<UserResponse>?) {
                if (response != null) {
                    // An error status has no body: its status text is shown.
                    if (response.body() == null) return Toast.makeText(this@PhoneAuth, "failed " + response.message(), Toast.LENGTH_LONG).show()
                    // A body with success true yields the user saved from the first element of
                    // data; a false flag shows the server's message.
                    if(response.body()!!.success){
                        saveUserAndNavigate(response.body()!!.data[0])
                    }else{
                        Toast.makeText(this@PhoneAuth, response.body()!!.message, Toast.LENGTH_LONG).show()
                    }

                }

            }

            override fun onFailure(call: Call<UserResponse>, t: Throwable) {
                Toast.makeText(this@PhoneAuth, t.message, Toast.LENGTH_LONG).show()
            }

        })
    }

    /**
     * The reply is handled like requestSignup's, but only the number, the device id and the
     * language are sent.
     */
    fun requestLogin(mobile: String, deviceId: String, language: String) {
        RetrofitClient().createApi().login(mobile, deviceId, language).enqueue(object : Callback<UserResponse> {
            override fun onResponse(call: Call<UserResponse>, response: Response<UserResponse>?) {
                if (response != null) {
                    if (response.body() == null) return Toast.makeText(this@PhoneAuth, "failed " + response.message(), Toast.LENGTH_LONG).show()
                    if(response.body()!!.success){
                        saveUserAndNavigate(response.body()!!.data[0])
                    }else{
                        Toast.makeText(this@PhoneAuth, response.body()!!.message, Toast.LENGTH_LONG).show()
                    }
                }
            }
            override fun onFailure(call: Call<UserResponse>, t: Throwable) {
                Toast.makeText(this@PhoneAuth, t.message, Toast.LENGTH_LONG).show()
            }
        })
    }

    /**
     * Stores the user in preferences and only then opens MainActivity; this activity is not
     * finished, so it stays on the back stack.
     */
    fun saveUserAndNavigate(user: UserModel) {
        PrefsManager(this).saveUser(user)
        val mainIntent = Intent(this, MainActivity::class.java)
        startActivity(mainIntent)
    }



     /**
      * Chooses the backend call from the FROM_ACTIVITY extra. "login" sends the number with its
      * plus sign and the Android id, while "signup" also sends the form extras and the uid. Any
      * other or missing value does nothing, which leaves the user on this screen.
      */
     fun handleAuthSuccess(uid: String) {
        val fromActivity = intent.getStringExtra("FROM_ACTIVITY")
        val deviceId = AppUtils().getAndroidId(this)

        when (fromActivity) {
            "login" -> {
                requestLogin(mobileNumber, deviceId, "en")
            }
            "signup" -> {
                val name = intent.getStringExtra("name")
                val email = intent.getStringExtra("email")
                val gender = intent.getStringExtra("gender")
                val inviteCode = intent.getStringExtra("invite_code")

                requestSignup(name, mobileNumber, email, gender, inviteCode, uid, deviceId, "en")
            }
        }
    }
}
