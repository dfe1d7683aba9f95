package com.tordanor.android.login_core.domain

import com.tordanor.android.base_core.domain.announcement.AnnouncementList
import com.tordanor.android.login_core.entity.LoginAnnouncement

class LoginModel {
    // States of the login flow; most carry an optional error block for the screen.
    sealed class LoginDomainState {

        /**
         * Holds the state that was active before the redirect; nothing stops it from holding
         * another REDIRECTING.
         */
        data class REDIRECTING(val previousState: LoginDomainState) : LoginDomainState()

        /**
         * showBackButton is mutable, so equality and hashCode follow its current value.
         */
        data class CREDENTIALS_TYPE_SELECTION(
            var showBackButton: Boolean,
            val isInAppEnable: Boolean,
            val socialLoginDto: SocialLoginDto,
        ) : LoginDomainState()

        object PROFILE_CREATING : LoginDomainState()

        data class CREDENTIALS_US_PSW(var loginStateErrorBlock: LoginStateErrorBlock?, var isResetPasswordAvailable: Boolean) : LoginDomainState()

        data class CREDENTIALS_LINK(var loginStateErrorBlock: LoginStateErrorBlock?) : LoginDomainState()

        /**
         * All fields except the error block default to null, so this state can be built from an
         * error block alone.
         */
        data class SECURITY_CODE(
            var loginStateErrorBlock: LoginStateErrorBlock?,
            var pid: String? = null,
            var psw: String? = null,
            var userName: String? = null,
            var lincCode: String? = null,
        ) : LoginDomainState()

        data class TOA(val toaAnnouncement: LoginAnnouncement?) : LoginDomainState()

        data class ERROR(
            var loginStateErrorBlock: LoginStateErrorBlock?,
            var announcement: AnnouncementList? = null,
        ) : LoginDomainState()

        data class Forgot_Password(
            var loginStateErrorBlock: LoginStateErrorBlock?,
            var passwordState: ForgotPasswordState,
        ) : LoginDomainState()
    }
}
