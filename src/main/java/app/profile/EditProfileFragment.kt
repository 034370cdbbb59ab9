/*
 * Lets the user edit their name, username and email, with the fields filled from values held by
 * PrefsManager. onCreate reads the saved strings, and onCreateView then writes them into the
 * inputs, so onCreate must run first. The confirm button calls attemptSubmit, which checks the
 * fields, closes the canSubmit gate and calls updateProfile. The Retrofit callback reopens the
 * gate on any reply or failure. On success it stores the returned user through PrefsManager and,
 * if the fragment is still attached, shows the server message and goes back.
 */
package app.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.quarolin.walkercoin.R
import com.quarolin.walkercoin.model.UserModel
import com.quarolin.walkercoin.model.UserResponse
import com.quarolin.walkercoin.services.RetrofitClient
import com.quarolin.walkercoin.utilities.AppUtils
import com.quarolin.walkercoin.utilities.FirebaseUserHelper
import com.quarolin.walkercoin.utilities.PrefsManager
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class EditProfileFragment : Fragment() {

    lateinit var nameInput: EditText
    lateinit var usernameInput: EditText
    lateinit var emailInput: EditText

    lateinit var confirmButton: Button

    private var focusView: View? = null
    /**
     * Stops double submits. attemptSubmit sets this to false before sending, and both onFailure
     * and onResponse set it back to true before doing anything else.
     */
    private var canSubmit: Boolean = true

    lateinit var savedName: String
    lateinit var savedUsername: String
    lateinit var savedEmail: String

    lateinit var sharedPrefManager: PrefsManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sharedPrefManager = PrefsManager(requireContext())

        // Each !! throws if its key has no stored value, so these values must be saved before this
        // screen is created.
        savedName = sharedPrefManager.getString(sharedPrefManager.keyName)!!
        savedUsername = sharedPrefManager.getString(sharedPrefManager.keyUsername)!!
        savedEmail = sharedPrefManager.getString(sharedPrefManager.keyEmail)!!
        sharedPrefManager.getString(sharedPrefManager.keyImgUrl)!!
    }

    override fun onCreateView( inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view: View = inflater.inflate(R.layout.fragment_edit_profile, container, false)

        nameInput = view.findViewById(R.id.name_txt)
        usernameInput = view.findViewById(R.id.username_txt)
        emailInput = view.findViewById(R.id.email_txt)
        confirmButton = view.findViewById(R.id.confirm_brn)

        // The inputs show the values read in onCreate. A successful save updates the preferences
        // but not these fields.
        nameInput.setText(savedName)
        usernameInput.setText(savedUsername)
        emailInput.setText(savedEmail)

        confirmButton.setOnClickListener { attemptSubmit() }
        return view
    }

    override fun onViewCreated( view: View, savedInstanceState: Bundle?) { super.onViewCreated(view, savedInstanceState) }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun updateProfile(name: String, username: String, email: String, gender: String, fauthId: String, deviceId: String, language: String) {
        // enqueue returns at once and runs the callbacks later, maybe after the fragment has been
        // detached. That is why each callback checks isAdded before calling requireContext.
        val call = RetrofitClient().createApi().updateProfile(name,username,email,gender,fauthId,deviceId,language)
        call.enqueue(object : Callback<UserResponse> {
            override fun onFailure(call: Call<UserResponse>, t: Throwable) {
                // Runs for network errors and other exceptions. The throwable's message is shown
                // only while the fragment is attached.
                setCanSubmit(true)
                if (isAdded) Toast.makeText(requireContext(), t.message, Toast.LENGTH_LONG).show()
            }

            override fun onResponse(call: Call<UserResponse>,response: Response<UserResponse>?) {
                setCanSubmit(true)
                if (response != null) {
                    // A null body, as from a non-2xx response, shows the status text; success also
                    // requires data to hold at least one user.
                    val userResponse = response.body()
                    if (userResponse == null) {
                        if (isAdded) Toast.makeText(requireContext(), "failed " + response.message(), Toast.LENGTH_LONG).show()
                    }
                    else if (userResponse.success)
                    {
                        // The user is stored even if the fragment has been detached, so the
                        // preferences still match the server result.
                        saveUser(userResponse.data[0])
                        // A user who has already left this screen is not sent back once more.
                        if (!isAdded) return
                        Toast.makeText(requireContext(), userResponse.message, Toast.LENGTH_LONG).show()
                        // Leaves the edit screen through the activity's back handling.
                        activity!!.onBackPressed()
                    }
                    else if (isAdded)
                        Toast.makeText(requireContext(), userResponse.message, Toast.LENGTH_LONG).show()
                }
            } })
    }

    fun attemptSubmit() {

        val nameStr = nameInput.text.toString().trim()
        val usernameStr = usernameInput.text.toString().trim()
        val emailStr = emailInput.text.toString().trim()

        // The checks run in order and stop at the first failure, so only one field gets an error
        // and focus. For example, an empty name together with a bad email flags only the name.
        var cancel = false

        if (nameStr.isEmpty()) {
            nameInput.setError(getString(R.string.error_field_required))
            focusView = nameInput
            cancel = true
        } else if (usernameStr.isEmpty()) {
            usernameInput.setError(getString(R.string.error_field_required))
            focusView = usernameInput
            cancel = true
        } else if (emailStr.isEmpty()) {
            emailInput.setError(getString(R.string.invalid_email))
            focusView = emailInput
            cancel = true
        } else if (!AppUtils().isValidEmail(emailStr)) {
            emailInput.setError(getString(R.string.invalid_email))
            focusView = emailInput
            cancel = true
        }

        if (cancel)
            focusView?.requestFocus()
        else {
            // While a request is pending, a click still shows validation errors but sends nothing.
            if (canSubmit) {
                setCanSubmit(false)

                val fauthId: String = FirebaseUserHelper().getCurrentUserId()
                val deviceId: String = AppUtils().getAndroidId(requireContext())
                // Gender is not edited on this screen. If no gender is stored, "1" is sent.
                val gender = sharedPrefManager.getStringOrDefault(sharedPrefManager.keyGender, "1")!!
                val language: String = AppUtils().getLanguage()

                updateProfile(nameStr, usernameStr, emailStr, gender, fauthId, deviceId, language)
            }
        }
    }

    fun saveUser(userData: UserModel) {
        sharedPrefManager.saveUser(userData)
    }

    fun setCanSubmit(value: Boolean) { canSubmit = value }
}
