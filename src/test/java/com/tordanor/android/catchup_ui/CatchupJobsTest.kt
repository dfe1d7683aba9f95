package com.tordanor.android.catchup_ui

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.catchup_ui.presentation.mobile.channels.MobileCatchupChannelsAdapter
import com.tordanor.android.catchup_ui.presentation.mobile.channels.MobileCatchupFragment
import com.tordanor.android.catchup_ui.presentation.mobile.play.MobileCatchupPlayFragment
import com.tordanor.android.catchup_ui.presentation.mobile.programmes.MobileCatchupDateAdapter
import com.tordanor.android.catchup_ui.presentation.mobile.programmes.MobileCatchupProgrammAdapter
import com.tordanor.android.catchup_ui.presentation.mobile.programmes.MobileCatchupProgrammesFragment
import com.tordanor.android.testing.AppSession
import com.tordanor.android.testing.AppSession.await
import com.tordanor.android.testing.AppSession.tap
import com.tordanor.android.testing.AppSessionTest
import com.tordanor.android.ui_mobile.MobileSingleActivity
import com.tordanor.stubs.backend.BackendStub
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Catch-up as a signed-in user meets it (channels, dates, programmes, play) through the real app: the phone's catch-up screens, graph and the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class CatchupJobsTest : AppSessionTest() {
    private lateinit var phone: MobileSingleActivity

    private inline fun <reified F : Fragment> screen(): F = AppSession.screen(phone, R.id.nav_host_fragment_mobile)

    private fun Fragment.list(id: Int) = requireView().findViewById<RecyclerView>(id)

    @Test
    fun playsAProgrammeChosenByChannelAndDate() {
        AppSession.logIn()
        AppSession.providers()
        phone = Robolectric.buildActivity(MobileSingleActivity::class.java).setup().get()
        AppSession.idle()
        phone.moveTo(NavigationItems.CATCH_UP, false)
        val channels = screen<MobileCatchupFragment>().list(R.id.mobile_catchup_channel_recycle)
        val catchups = channels.adapter as MobileCatchupChannelsAdapter
        fun ids() = (0 until catchups.itemCount).map { catchups.getItemByAdapterPosition(it)!!.catchupChannel.id }
        await("catch-up channels") { ids().isNotEmpty() }
        assertEquals(listOf(101, 103, 105), ids())
        // The channel tap opens its programmes by date.
        channels.tap(ids().indexOf(101))
        val content = screen<MobileCatchupProgrammesFragment>()
        val dates = content.list(R.id.mobile_catchup_programmes_fragment_date_recycle)
        await("dates") { (dates.adapter?.itemCount ?: 0) > 1 }
        val list = content.list(R.id.mobile_catchup_programmes_fragment_programme_recycle)
        val programmes = list.adapter as MobileCatchupProgrammAdapter
        fun first() = if (programmes.itemCount > 0) programmes.getItemByAdapterPosition(0) else null
        val before = first()
        // The day before today (the strip is sorted).
        dates.tap((dates.adapter as MobileCatchupDateAdapter).itemCount - 2)
        await("the day's programmes") { first().let { it != null && it != before } }
        val programme = first()!!
        // The programme tap opens the player, which asks for the URL of the programme.
        list.tap(0)
        val player = screen<MobileCatchupPlayFragment>()
        val expected = BackendStub.current().baseUrl + "media/vod/catchup-101-${programme.id}.m3u8"
        await("the programme's stream") { player.viewModel.linkCatchUpPlayerUrlLiveData().value?.playbackUrl == expected }
    }
}
