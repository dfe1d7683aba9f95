/*
 * Plays library records in an embedded StbMediaFragment and lists the READY records beneath it. A
 * row click, the drawer's next, previous and channel controls, and lifecycle reloads all go
 * through loadRecordUrlWithInfoRefresh, which fills the header and drawer texts and asks the view
 * model for the record's URL. The URL LiveData observer then launches the player at
 * restorePosition. The player view, its shutter and the control drawer frame move together between
 * a small and a full-screen container, and narrow phones also force the matching orientation.
 * restorePosition and onStopped carry the playback position and the stopped flag across onPause,
 * onStop, onStart and the saved state bundle.
 */
package com.tordanor.android.library_ui.presentation.mobile

import android.content.pm.ActivityInfo
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_core.domain.DrmList
import com.tordanor.android.base_core.domain.Event
import com.tordanor.android.base_core.domain.InternalErrorResult
import com.tordanor.android.base_core.domain.LibraryRecordStatus
import com.tordanor.android.base_core.domain.MediaUrl
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.media.MediaDataCondition
import com.tordanor.android.base_core.domain.media.MediaDataHolder
import com.tordanor.android.base_core.domain.media.MediaStatisticsType
import com.tordanor.android.base_core.domain.media.Track
import com.tordanor.android.base_core.domain.tv_core.library.LibraryRecord
import com.tordanor.android.base_core.domain.udp.DeviceInfo
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.FullScreenSetter
import com.tordanor.android.base_ui.OnUiEventRefreshListener
import com.tordanor.android.base_ui.common.HandlerKeyByConstraintLayout
import com.tordanor.android.base_ui.common.OutSideEventManager
import com.tordanor.android.base_ui.common.glidemodule.GlideApp
import com.tordanor.android.base_ui.common.helpers.GlideHelper
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.media.MobileMediaControlDrawer
import com.tordanor.android.base_ui.mobile.base_controls.MobileBaseMvvmFragment
import com.tordanor.android.base_ui.utils.getResIdFromAttribute
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.library_core.LibraryModel
import com.tordanor.android.library_ui.R
import com.tordanor.android.library_ui.presentation.LibraryUiUtils
import com.tordanor.android.library_ui.presentation.mobile.di.MobileLibraryFragmentSubComponent
import com.tordanor.android.library_ui.presentation.mobile.player.MobileLibraryPlayerRecordHolder
import com.tordanor.android.library_ui.presentation.mobile.player.MobileLibraryPlayerRecordsAdapter
import com.tordanor.android.library_ui.presenter.di.LibrarySubComponent
import com.tordanor.media_core.MediaModel
import com.tordanor.media_core.MediaPlayerStateListener
import com.tordanor.media_ui.presentation.stb.StbMediaFragment

/**
 * Holds the same string that onViewCreated and onSaveInstanceState use as a literal key; the value
 * stored under it is true while the drawer is in normal screen.
 */
const val KEY_SAVE_INSTANCE_IS_VIDEO_NORMAL_SCREEN = "KEY_SAVE_INSTANCE_IS_VIDEO_FULL_SCREEN"

/**
 * Same string as the literal key under which restorePosition is saved and read back, defaulting to
 * 0.
 */
const val KEY_SAVE_INSTANCE_VIDEO_PROGRESS = "KEY_SAVE_INSTANCE_VIDEO_PROGRESS"
/**
 * Most fields are filled in onViewCreated; the lateinit views throw if a method reaches them
 * before that.
 */
class MobileLibraryPlayerFragment : MobileBaseMvvmFragment<MobileLibraryViewModel>() {
    override fun getFragmentNavigationItemIdentification(): NavigationItems = NavigationItems.LIBRARY_PLAYER

    /**
     * Child fragment found by the tag MEDIA_STB. When it is null, the safe calls skip every player
     * call and refreshMute treats playback as muted.
     */
    private var mediaFragment: StbMediaFragment? = null
    private var shutter: TextView? = null
    /**
     * Internal so that CurrentRecordDrawableTarget can reach the drawer's left description image.
     */
    internal var mediaControlDrawer: MobileMediaControlDrawer? = null
    /**
     * Rounded center-crop transform built from a dimension in onViewCreated and applied to every
     * channel logo load, including the error fallbacks.
     */
    lateinit var requestOptions: RequestOptions

    /**
     * The player view, shutter and drawer frame sit in one of these two containers at a time;
     * drawSmallScreenSize and drawFullScreenSize move them.
     */
    private var smallMediaContainer: ViewGroup? = null
    private var fullScreenMediaContainer: ViewGroup? = null

    private lateinit var backButton: AppCompatTextView
    private lateinit var currentRecordChannelLogo: AppCompatImageView
    private lateinit var currentRecordChannelName: AppCompatTextView
    private lateinit var currentRecordProgrammName: AppCompatTextView
    private lateinit var currentRecordProgrammTime: AppCompatTextView
    private lateinit var currentRecordProgrammPlayedDate: AppCompatTextView

    private lateinit var backGroundShapeView: View

    private lateinit var recordsRecyclerView: RecyclerView
    private var recordsAdapter: MobileLibraryPlayerRecordsAdapter? = null

    private var descriptionControlProgrammeName: TextView? = null
    private var descriptionControlProgrammeTime: TextView? = null

    /**
     * Position handed to firstPlayerLaunch. It is captured from the player in onPause, written to
     * and read from the bundle, and reset to 0 when a new record is picked.
     */
    var restorePosition = 0

    /**
     * Set in onStop and cleared once onStart has reloaded the last record, so a return from the
     * background relaunches in start-paused mode at restorePosition.
     */
    private var onStopped = false

    override fun provideLayoutId(): Int {
        return R.layout.mobile_library_play_fragment
    }

    override fun injectComponents() {
        (((activity?.application as AppTordanor).subComponents.libraryComponent as LibrarySubComponent)
                .provideMobileComponent() as MobileLibraryFragmentSubComponent).inject(this)
    }

    override fun provideViewModel(): MobileLibraryViewModel {
        return ViewModelProvider(this, viewModelFactory).get(MobileLibraryViewModel::class.java)
    }

    /**
     * Registers the manager with the router. On restore, the controller is set to start paused,
     * and the reported navigation item is this fragment's LIBRARY_PLAYER.
     */
    override fun provideOutSideEventManager() {
        outSideEventManager = object : OutSideEventManager {
            override fun onRestored() {
                mediaFragment?.controller?.setStartPausedMode()
            }

            override fun getCurrentNavItemFromFragment(): NavigationItems {
                return fragmentNavigationItemIdentification
            }
        }
        router?.setOutSideEventListener(outSideEventManager)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The !! throws if the fragment has no context. The radius feeds the corner transform in
        // requestOptions, which setUpCurrentRecordData needs later.
        val cornerRadius = context?.resources?.getDimensionPixelSize(R.dimen.radius_card_buttons_rows_10px_10dp)!!
        requestOptions = RequestOptions.bitmapTransform(GlideHelper.getMultipleCenterCropTransforamtion(cornerRadius))
        // A recreated view on the same fragment may still carry true from onStop. Clearing it
        // stops onStart from loading the record a second time, since this method already loads it
        // below.
        onStopped = false

        val painter = viewFabric.mobBaseViewPainter
        (view as? HandlerKeyByConstraintLayout)?.setGlobalDispatchKeyListener(onHandlerKeyListener)
        view.requestFocus()

        // Order matters: the global state and the strategy are set before initMainData starts the
        // presenter.
        viewModel.setGlobalViewStateForLibrary(LibraryModel.GlobalLibraryModelState.PLAYER)
        viewModel.setDefaultStrategy()
        viewModel.initMainData()

        // Header views must be found before any setUpCurrentRecordData call writes to these
        // lateinit fields.
        setUpCurrentRecordVies(painter)
        setUpControlsButton(painter)
        setUpRecordsRecycle()

        smallMediaContainer = view.findViewById(R.id.mobile_library_player_media_container)
        fullScreenMediaContainer = view.findViewById(R.id.mobile_library_play_full_screen_container)
        mediaFragment = childFragmentManager.findFragmentByTag("MEDIA_STB") as? StbMediaFragment
        mediaFragment?.setMediaPlayerStateListener(mediaPlayerStateListener)
        shutter = view.findViewById(R.id.mobile_library_player_video_shutter)

        // Runs after the container lookup because it dereferences smallMediaContainer with !! and
        // wires touches on the media fragment's view.
        initMediaControl(view)

        // Narrow phones pick the layout from the requested orientation. Larger screens use the
        // saved normal-screen flag, where a missing bundle or key means small. Example: a tablet
        // rotated while in full screen saved false, so the rebuilt view draws full screen again.
        val isLess600dp = resources.getBoolean(R.bool.is_phone_less_then_600dp)
        if (isLess600dp) {
            backGroundShapeView = view.findViewById(R.id.mobile_library_player_top_shape_view)

            if (activity?.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                drawSmallScreenSize()
            } else {
                drawFullScreenSize()
            }
        } else {
            if (savedInstanceState == null || savedInstanceState.getBoolean("KEY_SAVE_INSTANCE_IS_VIDEO_FULL_SCREEN", true)) {
                drawSmallScreenSize()
            } else {
                drawFullScreenSize()
            }
        }

        // Records refresh events from the presenter go to ViewCreatedUiEventRefreshListener, which
        // submits the READY items.
        viewModel.setUiActionChangeListener(ViewCreatedUiEventRefreshListener())

        restorePosition = 0
        // Restores the position saved by onSaveInstanceState; without a bundle the record starts
        // at 0.
        if (savedInstanceState != null) {
            restorePosition = savedInstanceState.getInt("KEY_SAVE_INSTANCE_VIDEO_PROGRESS", 0)
            SPlog.d("MobileCatchUpPlayerFr", "savedInstanceState restore $restorePosition")
        }

        // Every new URL hides the shutter and launches the player at restorePosition, titled with
        // the last selected record's name.
        viewModel.linkLibraryUrlLiveData().observe(viewLifecycleOwner, {
            shutter?.visibility = View.GONE
            // Without a library url the player gets an empty catch-up url
            mediaFragment?.controller?.firstPlayerLaunch(it ?: object : MediaUrl {
                override val statisticsType: MediaStatisticsType
                    get() = MediaStatisticsType.CATCHUP
                override val drm: DrmList?
                    get() = null
                override val errorCode: InternalErrorResult?
                    get() = null
                override val id: Int
                    get() = -1
                override val playbackUrl: String?
                    get() = null
            }, restorePosition, viewModel.model.lastSelectedRecord?.name)
            // Applies the fragment's current mute state to the drawer icon and the controller
            // after each launch.
            refreshMute()
        })

        // resetPosition is false so that a position restored from the bundle survives into the
        // launch triggered by the URL observer.
        viewModel.model.lastSelectedRecord?.let {
            loadRecordUrlWithInfoRefresh(it, false)
        }
    }

    override fun onStart() {
        super.onStart()
        SPlog.d("MobileCatchUpPlayerFr", "onStart")
        // After a stop, the last selected record is reloaded in start-paused mode at the position
        // captured in onPause.
        if (onStopped) {
            SPlog.d("MobileCatchUpPlayerFr", "onStopped $onStopped")
            val lastRecordData = viewModel.model.lastSelectedRecord
            SPlog.d("MobileCatchUpPlayerFr", "onStart catchUpProgramme $lastRecordData")
            lastRecordData?.let {
                SPlog.d("MobileCatchUpPlayerFr", "onStart $it")
                mediaFragment?.controller?.setStartPausedMode()
                loadRecordUrlWithInfoRefresh(it, false)
            }
            onStopped = false
        }
        // A null drawer or state compares as not false, so the activity leaves full screen unless
        // the drawer is known to be in full-screen mode.
        if (mediaControlDrawer?.mediaControlDrawerState?.isNormalScreen() != false) {
            (activity as? FullScreenSetter)?.clearFullScreen()
        } else {
            (activity as? FullScreenSetter)?.setFullScreen()
        }

    }

    override fun onResume() {
        super.onResume()
        refreshMute()
    }

    /**
     * A missing media fragment counts as muted. The change goes through controlEventListener, so
     * both the drawer's sound icon and the controller are updated.
     */
    fun refreshMute() {
        if (mediaFragment == null || mediaFragment!!.isMute()) {
            mediaControlDrawer?.controlEventListener?.onVolumeDisable()
        } else {
            mediaControlDrawer?.controlEventListener?.onVolumeEnable()
        }
    }

    override fun onPause() {
        super.onPause()
        // Captures the playback position for the next launch; with no player or media condition it
        // becomes 0. toInt truncates the Long.
        this.restorePosition = mediaFragment?.controller?.currentMediaCondition?.currentPosition?.toInt() ?: 0
    }

    override fun onStop() {
        super.onStop()
        onStopped = true
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The live position is only logged; the bundle gets restorePosition as last captured in
        // onPause.
        val position = mediaFragment?.controller?.currentMediaCondition?.currentPosition?.toInt()
        SPlog.d("MobileCatchUpPlayerFr", " onSaveInstanceState position $position restorePosition $restorePosition")
        outState.putInt("KEY_SAVE_INSTANCE_VIDEO_PROGRESS", restorePosition)
        // A null drawer or state saves true, which restores as small screen.
        outState.putBoolean("KEY_SAVE_INSTANCE_IS_VIDEO_FULL_SCREEN", mediaControlDrawer?.mediaControlDrawerState?.isNormalScreen() ?: true)
        super.onSaveInstanceState(outState)
    }

    /**
     * Fills the header and drawer texts, then requests the URL whose arrival the observer in
     * onViewCreated turns into playback. Clicks and next/previous use the default true so the new
     * record starts at 0; lifecycle reloads pass false to keep the restored position.
     */
    private fun loadRecordUrlWithInfoRefresh(selectedRecord: LibraryRecord, resetPosition: Boolean = true) {
        val recordId = selectedRecord.id
        SPlog.d("MobileCatchUpPlayerFr", "loadRecordUrlWithInfoRefresh  $recordId")
        setUpCurrentRecordData(selectedRecord)
        viewModel.loadRecordUrl(recordId)
        if (resetPosition){
            restorePosition = 0
        }
    }

    private fun setUpControlsButton(painter: ViewsFabric.BaseMobViewPainter) {
        // view!! throws if called before the view exists; onViewCreated is the only caller here.
        backButton = view!!.findViewById(R.id.mobile_library_player_back_button)
        backButton.setOnClickListener { onBackPressUp() }

        val icon = view!!.context.getDrawable(R.drawable.ic_chevron_left_mob)
        backButton.setCompoundDrawablesRelativeWithIntrinsicBounds(icon,
                null, null, null);
    }

    /**
     * Tells the view model to return to the list, then has the router move to LIBRARY; router!!
     * throws if the router is null.
     */
    private fun onBackPressUp() {
        SPlog.d("Back", " moveToLibraryList ")
        viewModel.moveToLibraryList()
        setGoingAnotherFeature(false)
        router!!.moveTo(NavigationItems.LIBRARY, true)
    }

    private fun setUpCurrentRecordVies(painter: ViewsFabric.BaseMobViewPainter) {
        currentRecordChannelLogo = view!!.findViewById(R.id.mobile_library_player_current_record_info_container_channel_logo)
        currentRecordChannelName = view!!.findViewById(R.id.mobile_library_player_current_record_info_container_channel_name)
        currentRecordProgrammPlayedDate = view!!.findViewById(R.id.mobile_library_player_current_record_info_container_programme_added_date)
        currentRecordProgrammTime = view!!.findViewById(R.id.mobile_library_player_current_record_info_container_programme_time)

        currentRecordProgrammName = view!!.findViewById(R.id.mobile_library_player_current_record_info_programme_name)
    }

    private fun setUpCurrentRecordData(record: LibraryRecord) {
        // channel!! throws for a record without a channel. The logo URL's {{size}} placeholder
        // becomes 170x100 for both image views.
        val channelLogo = record.channel!!.logoUrl?.replace("{{size}}", "170x100")
        // A null logo URL loads the theme's no-logo drawable into both views; otherwise that
        // drawable is the error fallback of the URL load.
        if (channelLogo != null) {
            GlideApp.with(currentRecordChannelLogo)
                    .load(channelLogo)
                    .apply(requestOptions)
                    .error(
                            currentRecordChannelLogo.context?.getResIdFromAttribute(R.attr.custom_theme_no_tv_logo)!!)
                    .into(object : CustomTarget<Drawable>() {
                        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                            currentRecordChannelLogo.setImageDrawable(resource)
                        }

                        // A failed load reloads the error drawable through requestOptions, so the
                        // fallback gets the same rounded crop.
                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            GlideApp.with(currentRecordChannelLogo).load(errorDrawable).apply(requestOptions).into(currentRecordChannelLogo)
                        }

                        // Nothing is done on clear, so the view keeps the last image set.
                        override fun onLoadCleared(placeholder: Drawable?) {
                        }

                    })

            // The drawer image loads only if the drawer and its view exist, and post defers the
            // request to the view's message queue.
            mediaControlDrawer?.descriptionLeftImgView?.let { imgView ->
                imgView.post {
                    GlideApp.with(mediaControlDrawer?.descriptionLeftImgView as ImageView)
                            .load(channelLogo)
                            .apply(requestOptions)
                            .error(currentRecordChannelLogo.context?.getResIdFromAttribute(R.attr.custom_theme_no_tv_logo)!!)
                            .into(object : CustomTarget<Drawable>() {
                                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                                    imgView.setImageDrawable(resource)
                                }

                                override fun onLoadFailed(errorDrawable: Drawable?) {
                                    GlideApp.with(imgView).load(errorDrawable).apply(requestOptions).into(imgView)
                                }

                                override fun onLoadCleared(placeholder: Drawable?) {
                                }

                            })
                }
            }
        } else {
            GlideApp.with(currentRecordChannelLogo)
                    .load(
                            currentRecordChannelLogo.context?.getResIdFromAttribute(R.attr.custom_theme_no_tv_logo)!!)
                    .apply(requestOptions)
                    .into(object : CustomTarget<Drawable>() {
                        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                            currentRecordChannelLogo.setImageDrawable(resource)
                        }

                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            GlideApp.with(currentRecordChannelLogo).load(errorDrawable).apply(requestOptions).into(currentRecordChannelLogo)
                        }

                        override fun onLoadCleared(placeholder: Drawable?) {
                        }

                    })

            mediaControlDrawer?.descriptionLeftImgView?.let { imgView ->
                imgView.post {
                    GlideApp.with(mediaControlDrawer?.descriptionLeftImgView as ImageView)
                            .load(
                                    currentRecordChannelLogo.context?.getResIdFromAttribute(R.attr.custom_theme_no_tv_logo)!!)
                            .apply(requestOptions)
                            .into(object : CustomTarget<Drawable>() {
                                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                                    imgView.setImageDrawable(resource)
                                }

                                override fun onLoadFailed(errorDrawable: Drawable?) {
                                    GlideApp.with(imgView).load(errorDrawable).apply(requestOptions).into(imgView)
                                }

                                override fun onLoadCleared(placeholder: Drawable?) {
                                }

                            })
                }
            }
        }

        currentRecordChannelName.text = record.channel?.name
        currentRecordProgrammName.text = record.name

        val context = view!!.context
        // Header and drawer get the same time range string, built from start and stop; the header
        // also shows the played date derived from start.
        currentRecordProgrammTime.text = DateFormatUtils.formProgrammeTimeString(context, record.start, record.stop)
        currentRecordProgrammPlayedDate.text = DateFormatUtils.formPlayedNpvrDateString(context, record.start)

        // These drawer text views stay null until initMediaControl inflates the description
        // layout; until then these texts are skipped.
        descriptionControlProgrammeName?.text = record.name
        descriptionControlProgrammeTime?.text = DateFormatUtils.formProgrammeTimeString(context, record.start, record.stop)
    }

    private fun setUpRecordsRecycle() {
        // The adapter receives a LibraryUiUtils, isRecordSelectedLambda to mark the playing row,
        // the row click listener and the paging callback.
        recordsAdapter = MobileLibraryPlayerRecordsAdapter(
                LibraryUiUtils(),
                isRecordSelectedLambda,
                recordRecycleItemClick,
                needNextPage
        )
        recordsAdapter!!.initData(viewFabric.mobBaseViewPainter)
        recordsRecyclerView = view!!.findViewById(R.id.mobile_library_player_records_recycle)
        recordsRecyclerView.layoutManager = LinearLayoutManager(activity?.baseContext, LinearLayoutManager.VERTICAL, false)
        recordsRecyclerView.adapter = recordsAdapter

        // Pagination starts only when there is no paged LiveData or its list is null or empty, so
        // an existing list is reused.
        if (viewModel.linkRecordsLiveData() != null) {
            if (viewModel.linkRecordsLiveData()!!.value.isNullOrEmpty()) {
                viewModel.initPagination()
            }
        } else {
            viewModel.initPagination()
        }
        // The empty observer keeps the paged LiveData observed for the view's lifetime; its values
        // are read directly elsewhere.
        viewModel.linkRecordsLiveData()?.observe(viewLifecycleOwner, Observer {})

        // When the paged list has items and the adapter is still empty, the READY records of the
        // paged list are shown and the list scrolls to the last selected one. In every other case,
        // the READY records of this non-paged list are submitted. Example: the paged list has 20
        // records, 5 of them READY, and the selected one is the third READY, so 5 rows show and
        // the list scrolls to position 2.
        viewModel.linkNonRecordsLiveData().observe(viewLifecycleOwner, {
            if (viewModel.linkRecordsLiveData()?.value.isNullOrEmpty() || recordsAdapter == null || recordsAdapter!!.itemCount != 0) {
                recordsAdapter?.submit(it.filter { it.status == LibraryRecordStatus.READY })
            } else {
                val programInListPos = viewModel.linkRecordsLiveData()?.value!!.filter { it.status == LibraryRecordStatus.READY }

                recordsAdapter?.submit(programInListPos)
                val pos = programInListPos.indexOfFirst { libraryRecord ->
                    viewModel.model.lastSelectedRecord?.id == libraryRecord.id
                }

                // -1 means the selected record is not among the READY items, so no scroll happens.
                if (pos != -1) {
                    recordsRecyclerView.scrollToPosition(pos)
                }
            }
        })
    }

    /**
     * previousHolder is null when the row has no bound holder, and then nothing changes.
     */
    private fun setUpCurrentRecordUnselected(previousHolder: MobileLibraryPlayerRecordHolder?) {
        previousHolder?.view?.isSelected = false
        previousHolder?.statusImage?.visibility = View.GONE
    }

    /**
     * The new row's holder may be null if it is not laid out, but the selection still reaches the
     * view model and the record still loads. Track selections and drawer settings are reset before
     * the load.
     */
    private fun setUpNewRecordSelected(newRecord: LibraryRecord?, newPosition: Int) {
        val record = recordsRecyclerView.findViewHolderForAdapterPosition(newPosition) as? MobileLibraryPlayerRecordHolder
        record?.view?.isSelected = true
        record?.statusImage?.visibility = View.VISIBLE
        record?.apply { recordsRecyclerView.scrollToPosition(adapterPosition) }
        mediaFragment?.clearTrackSelectionValues()
        mediaControlDrawer?.setDefaultValuesForSettings()
        viewModel.setLastSelectedRecord(newRecord)
        newRecord?.let { loadRecordUrlWithInfoRefresh(it) }
    }

    /**
     * At the adapter's last index, the list loads around its last loaded item; otherwise it loads
     * around the given index. Example: with 30 items, index 29 calls loadAround(loadedCount - 1)
     * and index 10 calls loadAround(10).
     */
    private val needNextPage: (Int) -> Unit = {
        val data = viewModel.linkRecordsLiveData()
        val list = data?.value
        if (recordsAdapter!!.itemCount - 1 == it) {
            list?.loadAround(list.loadedCount - 1)
        } else {
            list?.loadAround(it)
        }
    }

    private fun scrollToSelectRecordUps() {

    }

    /**
     * Looks the record up by id in the adapter's current list; a missing id gives -1, and both
     * that and an unbound row yield null. Next, previous and their enabled checks therefore do
     * nothing while the current row has no holder.
     */
    private fun getViewHolderForItem(record: LibraryRecord): MobileLibraryPlayerRecordHolder? {
        val positionOfThisRecord = recordsAdapter?.currentList?.indexOfFirst { programme -> programme.id == record.id }
                ?: -1
        val holder = recordsRecyclerView.findViewHolderForAdapterPosition(positionOfThisRecord) as? MobileLibraryPlayerRecordHolder
        return holder
    }

    /**
     * Unselects the previous row through the holder of the last selected record, then selects the
     * clicked row. It then resets track and drawer settings, stores the new record and loads it
     * from position 0.
     */
    private val recordRecycleItemClick = View.OnClickListener { view: View ->
        val lastSelectedHolder = viewModel.model.lastSelectedRecord?.let { getViewHolderForItem(it) }
        setUpCurrentRecordUnselected(lastSelectedHolder)

        val holder = recordsRecyclerView.findContainingViewHolder(view) as? MobileLibraryPlayerRecordHolder
        holder?.view?.isSelected = true
        holder?.statusImage?.visibility = View.VISIBLE
        val newSelectedItem = recordsAdapter?.currentList?.get(holder?.adapterPosition ?: -1)

        mediaFragment?.clearTrackSelectionValues()
        mediaControlDrawer?.setDefaultValuesForSettings()
        viewModel.setLastSelectedRecord(newSelectedItem)
        newSelectedItem?.let { loadRecordUrlWithInfoRefresh(it) }
    }

    /**
     * True only when a record is selected and its id equals the item's id.
     */
    private val isRecordSelectedLambda: (LibraryRecord) -> Boolean = {
        val itemId = it.id
        val lastSelectedChannelId = viewModel.model.lastSelectedRecord
        (lastSelectedChannelId != null && itemId == lastSelectedChannelId!!.id)
    }

    /**
     * smallMediaContainer must be set first because of the !!. The drawer reads playback state
     * from the media controller through MediaDataHolder, and its frame starts in the small
     * container.
     */
    private fun initMediaControl(view: View) {
        mediaControlDrawer = MobileMediaControlDrawer(
                smallMediaContainer!!,
                object : MediaDataHolder {
                    override fun getCurrentMediaCondition(): MediaDataCondition? {
                        return mediaFragment?.controller?.currentMediaCondition
                    }
                },
                mediaFragment?.provideViewModel()?.showDebugViewInPlayer() ?: false,
                View.OnClickListener { }
        )

        smallMediaContainer?.addView(mediaControlDrawer!!.globalFrame)
        mediaControlDrawer?.controlEventListener = controlEventListener

        // Touches on the player view go to the drawer's gesture detector; without a detector the
        // touch is not consumed.
        mediaFragment?.view?.setOnTouchListener { _: View, event: MotionEvent ->
            mediaControlDrawer?.gestureDetector?.onTouchEvent(event) ?: false
        }

        // The description layout is inflated without attaching and then added. Its two text views
        // receive the record name and time in setUpCurrentRecordData.
        mediaControlDrawer?.descriptionContainer?.let {
            val descriptionView = LayoutInflater
                    .from(view.context)
                    .inflate(R.layout.mobile_library_player_control_info, it, false)
            it.addView(descriptionView)

            descriptionControlProgrammeName = descriptionView
                    .findViewById(R.id.mobile_library_play_fragment_programme_description_control_name)
            descriptionControlProgrammeTime = descriptionView
                    .findViewById(R.id.mobile_library_play_fragment_description_control_programme_time)
        }
    }

    /**
     * Moves one row up only when the current row has a bound holder and is not at index 0.
     * Example: a current row at 3 selects 2; a current row at 0 gives -1 and nothing happens.
     */
    private fun playPrevious() {
        val currentHolder = viewModel.model.lastSelectedRecord?.let { getViewHolderForItem(it) }
        val newSelectedPosition = currentHolder?.let { it.adapterPosition - 1 }
        if (newSelectedPosition != null && newSelectedPosition >= 0) {
            setUpCurrentRecordUnselected(currentHolder)
            setUpNewRecordSelected(recordsAdapter!!.getItem(newSelectedPosition), newSelectedPosition)
        }
    }

    /**
     * Channel up and down, like next and previous, map to playNext and playPrevious.
     */
    private val controlEventListener: MobileMediaControlDrawer.ControlEventListener = object : MobileMediaControlDrawer.ControlEventListener {
        override fun onChannelUp() {
            playNext()
        }

        override fun onChannelDown() {
            playPrevious()
        }

        override fun onUdpDeviceSelected(deviceInfo: DeviceInfo?) {}

        override fun onFullScreen() {
            drawFullScreenWithDeviceSizeCheck()
        }

        override fun onSmallScreen() {
            drawSmallScreenWithDeviceSizeCheck()
        }

        // Uses the same bounds as playPrevious and playNext. Example: with 5 items and the current
        // row at 4, next would be 5, which is past itemCount - 1, so next is disabled.
        override fun isPrevEnabled(): Boolean {
            val currentHolder = viewModel.model.lastSelectedRecord?.let { getViewHolderForItem(it) }
            val prevHolder = currentHolder?.let { it.adapterPosition - 1 }
            return prevHolder != null && prevHolder >= 0
        }

        override fun isNextEnabled(): Boolean {
            val currentHolder = viewModel.model.lastSelectedRecord?.let { getViewHolderForItem(it) }
            val nextHolder = currentHolder?.let { it.adapterPosition + 1 }
            return nextHolder != null && nextHolder <= recordsAdapter!!.itemCount - 1
        }

        override fun qaShowDebugViews(showDebug: Boolean) {

        }

        // Both mute paths update the drawer's sound icon before the controller.
        override fun onVolumeDisable() {
            mediaControlDrawer?.changeSoundMode(false)
            mediaFragment?.controller?.mute()
        }

        override fun onVolumeEnable() {
            mediaControlDrawer?.changeSoundMode(true)
            mediaFragment?.controller?.unMute()
        }

        override fun onSubtitlesTrackSelected(track: Track?) {
            mediaFragment?.controller?.selectSubtitlesTrack(track)
        }

        override fun onAudioTrackSelected(track: Track?) {
            mediaFragment?.controller?.selectAudioTrack(track)
        }

        override fun onNext() {
            playNext()
        }

        override fun onPrevious() {
            playPrevious()
        }

        // The Long progress is truncated to Int for the seek.
        override fun onUserSeekNavigationFinished(progress: Long) {
            mediaFragment?.controller?.seekToPosition(progress.toInt())
        }

        override fun onPlayPause(isOnPlayClick: Boolean) {
            SPlog.d("StbCatchUpPlayerFr", "onPlayPause $isOnPlayClick\n" + mediaFragment?.controller)
            if (isOnPlayClick) {
                mediaFragment?.controller?.continuePlaying()
            } else {
                mediaFragment?.controller?.pausePlaying()
            }
        }
    }

    /**
     * Moves one row down only when the current row has a bound holder and the next index is within
     * itemCount - 1.
     */
    private fun playNext() {
        val currentHolder = viewModel.model.lastSelectedRecord?.let { getViewHolderForItem(it) }
        val newSelectedPos = currentHolder?.let { it.adapterPosition + 1 }
        if (newSelectedPos != null && newSelectedPos <= recordsAdapter!!.itemCount - 1) {
            setUpCurrentRecordUnselected(currentHolder)
            setUpNewRecordSelected(recordsAdapter!!.getItem(newSelectedPos), newSelectedPos)
        }
    }

    /**
     * Requests landscape only when it is not already requested, then draws full screen.
     */
    private fun setFullScreenForPhone() {
        if (activity?.requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
        drawFullScreenSize()
    }

    private fun setSmallScreenForPhone() {
        if (activity?.requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        drawSmallScreenSize()
    }

    /**
     * Moves the player view, the shutter and the drawer frame into the full-screen container, but
     * only when the player view is elsewhere. Each view leaves its old parent first, since a view
     * that still has a parent cannot be added again. Added in this order, the shutter and controls
     * draw above the video.
     */
    private fun drawFullScreenSize() {
        val mediaFragmentView = mediaFragment?.view
        if (mediaFragmentView != null && mediaFragmentView.parent as? ViewGroup != fullScreenMediaContainer) {
            (mediaFragmentView.parent as? ViewGroup)?.removeView(mediaFragmentView)
            fullScreenMediaContainer?.addView(mediaFragmentView)

            fullScreenMediaContainer?.visibility = View.VISIBLE
            smallMediaContainer?.visibility = View.INVISIBLE

            (shutter?.parent as? ViewGroup)?.removeView(shutter)
            fullScreenMediaContainer?.addView(shutter)

            (mediaControlDrawer?.globalFrame?.parent as? ViewGroup)?.removeView(mediaControlDrawer?.globalFrame)
            fullScreenMediaContainer?.addView(mediaControlDrawer?.globalFrame)
        }

        // Drawer mode, navigation menu and the activity's full-screen flag are set even when the
        // views were already in place.
        mediaControlDrawer?.changeScreenSizeMode(false)

        router?.hideNavigationMenu()
        (activity as? FullScreenSetter)?.setFullScreen()
    }

    /**
     * Mirror of drawFullScreenSize: views go back to the small container, the full-screen
     * container is hidden, the navigation menu returns and full screen is cleared.
     */
    private fun drawSmallScreenSize() {
        val mediaFragmentView = mediaFragment?.view
        if (mediaFragmentView != null && mediaFragmentView.parent as? ViewGroup != smallMediaContainer) {
            (mediaFragmentView.parent as? ViewGroup)?.removeView(mediaFragmentView)
            smallMediaContainer?.addView(mediaFragmentView)

            fullScreenMediaContainer?.visibility = View.GONE
            smallMediaContainer?.visibility = View.VISIBLE

            (shutter?.parent as? ViewGroup)?.removeView(shutter)
            smallMediaContainer?.addView(shutter)

            (mediaControlDrawer?.globalFrame?.parent as? ViewGroup)?.removeView(mediaControlDrawer?.globalFrame)
            smallMediaContainer?.addView(mediaControlDrawer?.globalFrame)
        }

        mediaControlDrawer?.changeScreenSizeMode(true)

        router?.showNavigationMenu()
        (activity as? FullScreenSetter)?.clearFullScreen()
    }

    /**
     * On narrow phones the orientation is switched as well; larger screens only move views.
     */
    private fun drawSmallScreenWithDeviceSizeCheck() {
        if (resources.getBoolean(R.bool.is_phone_less_then_600dp)) {
            setSmallScreenForPhone()
        } else {
            drawSmallScreenSize()
        }
    }

    private fun drawFullScreenWithDeviceSizeCheck() {
        if (resources.getBoolean(R.bool.is_phone_less_then_600dp)) {
            setFullScreenForPhone()
        } else {
            drawFullScreenSize()
        }
    }

    /**
     * Consumes every BACK event, both down and up, and acts only on ACTION_UP. In normal screen, a
     * large screen or a portrait phone leaves for the list, while a landscape phone returns to
     * small screen in portrait. In full screen, any device returns to small screen. Other keys are
     * not consumed.
     */
    private val onHandlerKeyListener = object : HandlerKeyByConstraintLayout.OnDispatchKeyListener {
        override fun onDispatchKey(event: KeyEvent): Boolean {
            return when (event.keyCode) {
                KeyEvent.KEYCODE_BACK -> {
                    if (event.action == KeyEvent.ACTION_UP) {
                        val isLess600dp = resources.getBoolean(R.bool.is_phone_less_then_600dp)
                        when {
                            mediaControlDrawer?.mediaControlDrawerState?.isNormalScreen() == true -> {
                                if (!isLess600dp) {
                                    onBackPressUp()
                                } else {
                                    if (activity?.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                                        onBackPressUp()
                                    } else {
                                        drawSmallScreenWithDeviceSizeCheck()
                                    }
                                }
                            }
                            else -> {
                                drawSmallScreenWithDeviceSizeCheck()
                            }
                        }
                    }
                    true
                }
                else -> false
            }
        }
    }

    /**
     * Maps player states to drawer states. The shutter is hidden on PLAYING and STOPPED, and shown
     * on ERROR with the player's message or the default text. ERROR and ENDED also bring the
     * controls up, and other states are ignored.
     */
    private val mediaPlayerStateListener = object : MediaPlayerStateListener {
        override fun onMediaPlayerStateChange(newMediaModel: MediaModel) {
            SPlog.d("StbCatchUpPlayerFr", "onMediaPlayerStateChange" + newMediaModel.playerState.name)

            when (newMediaModel.playerState) {
                MediaModel.PlayerState.IDLE -> {
                    mediaControlDrawer?.changeMediaState(MobileMediaControlDrawer.MediaControlsState.IDLE, newMediaModel.tracksMap)
                }
                MediaModel.PlayerState.PREPEARING -> {
                    mediaControlDrawer?.changeMediaState(MobileMediaControlDrawer.MediaControlsState.PREPARING, newMediaModel.tracksMap)
                }
                MediaModel.PlayerState.PLAYING -> {
                    mediaControlDrawer?.changeMediaState(MobileMediaControlDrawer.MediaControlsState.PLAYING, newMediaModel.tracksMap)
                    shutter?.visibility = View.GONE
                }
                MediaModel.PlayerState.STOPPED -> {
                    shutter?.visibility = View.GONE
                    mediaControlDrawer?.changeMediaState(MobileMediaControlDrawer.MediaControlsState.STOPPED, newMediaModel.tracksMap)
                }
                MediaModel.PlayerState.ERROR -> {
                    shutter?.visibility = View.VISIBLE
                    mediaControlDrawer?.changeMediaState(MobileMediaControlDrawer.MediaControlsState.ERROR, newMediaModel.tracksMap)
                    shutter?.text = newMediaModel.errorMessage ?: getString(R.string.default_video_shutter)
                    mediaControlDrawer?.showMediaControl()
                }
                MediaModel.PlayerState.ENDED -> {
                    mediaControlDrawer?.changeMediaState(MobileMediaControlDrawer.MediaControlsState.ENDED, newMediaModel.tracksMap)
                    mediaControlDrawer?.showMediaControl()
                }

                else -> {

                }
            }
        }
    }

    /**
     * Set as the view model's UI action listener in onViewCreated.
     */
    private inner class ViewCreatedUiEventRefreshListener : OnUiEventRefreshListener {
        /**
         * A records update submits the READY records to the player's list.
         */
        override fun onUiEventReceived(event: Event) {
            SPlog.d("MobileLibraryPlayFrg", "ViewCreatedUiEventRefreshListener $event")
            // Other event types are only logged.
            if (event is LibraryModel.LibraryEvent.RefreshRecordsLiveDataEvent) {
                recordsAdapter?.submit(event.items.filter { it.status == LibraryRecordStatus.READY })
            }
        }
    }

}
