/*
 * Shows a bottom-anchored dialog for picking and sending gifts in a room, with tabs for lucky,
 * treasure, normal, bag and egg gifts. The first creation starts one request for all gift lists,
 * and the views are built afterwards. Any tab fragment that is already visible when the response
 * arrives gets its grid filled. Later show calls reuse the same instance by hiding and re-showing
 * its Dialog rather than dismissing it, and the isMyHide flag drops repeat show requests. A shared
 * effect button routes each combo press to whichever tab fragment matches showGift.
 */
package com.pelvonor.chat.modules.chatroom.fragment;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.meetlive.R;
import com.leonids.ParticleSystem;
import com.pelvonor.chat.ComboGiftPictureHelper;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.customview.GiftEffectButton;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.GiftList;
import com.pelvonor.chat.modules.chatroom.helper.RoomGiftsManager;
import com.pelvonor.chat.modules.chatroom.holder.ParticleDrawableKt;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.manager.RoomManager;
import com.pelvonor.chat.modules.room.presenters.ARoomPresenter;
import com.pelvonor.chat.modules.session.gift.GiftFragment;
import com.pelvonor.chat.modules.session.gift.GiftPickerDialogLayout;
import com.pelvonor.chat.modules.session.gift.GiftPickerView;
import com.pelvonor.chat.modules.session.gift.bag.BagFragment;
import com.pelvonor.chat.modules.session.gift.egg.EggFragment;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Tab constants are the values of showGift. BOX (5) has no branch in giftShow or in the combo
 * routing, so setting it selects no tab.
 */
public class GiftPickerDialogFragment extends DialogFragment {
    public final static int SHOW_Gift_Picker_LUCKY_GIFT = 0;    //幸运礼物
    public final static int SHOW_Gift_Picker_TREASURE_GIFT = 1;    //珍藏礼物
    public final static int SHOW_Gift_Picker_GIFT = 2;    //普通礼物
    public final static int SHOW_Gift_Picker_BAG = 3;    //我的背包
    public final static int SHOW_Gift_Picker_EGG = 4;    //蛋蛋
    public final static int SHOW_Gift_Picker_BOX = 5;    //宝箱

    private GiftPickerView giftPickerView;
    private ARoomPresenter roomPresenter;
    /**
     * Read when the view is created to pick the first tab, and on every combo press to pick the
     * receiving fragment.
     */
    private int showGift = 0;   //展示的礼物类型，默认为幸运礼物

    /**
     * Natural height of the picker view, measured in onCreateView. It stays -1 until then, and
     * onStart leaves the window height alone while it is -1.
     */
    private int mHeight = -1;
    /**
     * These five lists are replaced, not refilled, when the gift response arrives. A caller
     * holding a list from an earlier getter call keeps the old one.
     */
    private List<GiftList.GiftItem> treasureGiftItemList = new ArrayList<>();
    private List<GiftList.GiftItem> luckGiftItemList = new ArrayList<>();
    private List<GiftList.GiftItem> giftItemList = new ArrayList<>();
    private List<GiftList.GiftItem> boxItemList = new ArrayList<>();
    private List<GiftList.GiftItem> eggItemList = new ArrayList<>();

    private FrameLayout mParticleParentView;
    private View mEmitter;
    /**
     * Target user passed to the picker. Zero means no specific user, and show() with uid 0 keeps
     * the previous target.
     */
    private long uid;
    private String nick_name;
    private String avator;
    private GiftEffectButton mGiftEffectButton;


    public void setRoomPresenter(ARoomPresenter roomPresenter) {
        this.roomPresenter = roomPresenter;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the room is in gift-guide mode, the dialog opens on the bag tab instead of the
        // default lucky tab.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.gift_dialog_fragment);
        if (RoomController.getInstance().isGiftGuide()){
            showGift = SHOW_Gift_Picker_BAG;
        }
        // Runs before any view exists, so the response may arrive before or after the tab
        // fragments are attached. The callback only fills fragments that are already added and
        // visible.
        initGiftData();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null root because the dialog window sets its own size in onStart.
        GiftPickerDialogLayout inflate = (GiftPickerDialogLayout) LayoutInflater.from(getActivity()).inflate(R.layout.room_gift_popwindow, null);

        inflate.setVisibilityChanged(new GiftPickerDialogLayout.VisibilityChanged() {
            @Override
            public void onVisibilityChanged(View changedView, int visibility) {
                // isMyHide is true while the layout is visible. After it goes GONE it stays true
                // for another 300 ms, so a show() call within 300 ms of hiding is ignored.
                if (visibility==View.VISIBLE){
                    isMyHide =true;
                }else if (visibility ==View.GONE){
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isMyHide =false;
                        }
                    },300);

                }
            }
        });
        giftPickerView = inflate.findViewById(R.id.giftPickView);
        giftPickerView.setRoomPresenter(roomPresenter, this);
        // Measuring with 0 for both specs means UNSPECIFIED, which gives the content's natural
        // height. onStart uses that height for the window.
        giftPickerView.measure(0, 0);
        mHeight = giftPickerView.getMeasuredHeight();

        mParticleParentView = inflate.findViewById(R.id.particleParentView);
        mEmitter = inflate.findViewById(R.id.emitter);
        mGiftEffectButton = inflate.findViewById(R.id.giftEffectButton);

        // Each combo press is sent to the fragment of the current showGift tab. A missing
        // fragment, or a tab with no branch such as BOX, drops the press silently.
        mGiftEffectButton.setActionListener((currentCombo) -> {
            GiftFragment fragment;
            if (giftPickerView != null) {
                if (showGift == SHOW_Gift_Picker_TREASURE_GIFT) {
                    fragment = giftPickerView.getTreasureGiftFragment();
                    if (fragment != null)
                        fragment.setGiftAction(currentCombo);
                } else if (showGift == SHOW_Gift_Picker_LUCKY_GIFT) {
                    fragment = giftPickerView.getLuckyGiftFragment();
                    if (fragment != null)
                        fragment.setGiftAction(currentCombo);
                } else if (showGift == SHOW_Gift_Picker_GIFT) {
                    fragment = giftPickerView.getGiftFragment();
                    if (fragment != null)
                        fragment.setGiftAction(currentCombo);
                } else if (showGift == SHOW_Gift_Picker_BAG) {
                    BagFragment bagfragment = giftPickerView.getBagFragment();
                    if (bagfragment != null)
                        bagfragment.setGiftAction(currentCombo);

                }else if (showGift == SHOW_Gift_Picker_EGG) {
                    EggFragment eggFragment = giftPickerView.getEggFragment();
                    if (eggFragment != null)
                        eggFragment.setGiftAction(currentCombo);
                }
            }
        });
        giftShow();
        return inflate;
    }

    @Override
    public void onStart() {
        // The width is forced to the full screen width. The height is the pre-measured picker
        // height, if one was measured, and the window is pinned to the bottom.
        getDialog().getWindow().getAttributes().width = getResources().getDisplayMetrics().widthPixels;
        if (mHeight != -1) {
            getDialog().getWindow().getAttributes().height = mHeight;
        }
        getDialog().getWindow().setGravity(Gravity.BOTTOM);
        final View dialogView = getDialog().getWindow().getDecorView();

        if (dialogView != null) {
            // 点击对话框区域之外时隐藏
            dialogView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Raw coordinates are compared with the decor view's on-screen bounds. For a
                    // decor view at (0, 1200) that is 1080 by 700, a touch at y 1000 lies outside
                    // and hides the dialog.
                    float x = event.getRawX();
                    float y = event.getRawY();
                    int[] location = new int[2];
                    dialogView.getLocationOnScreen(location);
                    if (x < location[0] || x > location[0] + dialogView.getWidth() || y < location[1] || y > location[1] + dialogView.getHeight()) {
                        // Hides rather than dismisses, so the fragment and its views survive for
                        // the next show().
                        hideGiftDialog();
                        return true;
                    }

                    return false;
                }
            });
        }

        super.onStart();
    }

    private void giftShow() {
        // Registers this picker view with the room-wide manager before the tab is selected.
        RoomGiftsManager.getInstance().setGiftPickerView(giftPickerView);
        if (giftPickerView != null) {
            giftPickerView.show(uid,nick_name,avator);
            if (showGift == SHOW_Gift_Picker_TREASURE_GIFT) {
                giftPickerView.selectTreasureStore();
            } else if (showGift == SHOW_Gift_Picker_LUCKY_GIFT) {
                giftPickerView.selectLuckyStore();
            } else if (showGift == SHOW_Gift_Picker_GIFT) {
                giftPickerView.selectStore();
            } else if (showGift == SHOW_Gift_Picker_BAG) {
                giftPickerView.selectBag();
            }else if (showGift==SHOW_Gift_Picker_EGG){
                giftPickerView.selectEgg();
            }
        }
    }

    public GiftEffectButton getGiftEffectButton() {
        return mGiftEffectButton;
    }

    /**
     * Plays a one-shot particle burst for gift id from the emitter view. It uses the cached combo
     * bitmap for that id if there is one. Otherwise it uses the drawable mapped to id, and failing
     * that the three drawables keyed "1", "2" and "3".
     */
    public void launchAnimator(String id) {
        if (mEmitter != null && mParticleParentView != null) {
            Bitmap[] bitmaps = new Bitmap[0];
            if (ComboGiftPictureHelper.INSTANCE.getBitmap(id) != null) {
                Bitmap bitmap = ComboGiftPictureHelper.INSTANCE.getBitmap(id);
                if (bitmap == null)
                    bitmaps = new Bitmap[]{};
                else
                    bitmaps = new Bitmap[]{bitmap};
            }
            ParticleSystem particleSystem;
            // Both branches pass the same 50 and 1000 arguments, so only the image source differs
            // between them.
            if (bitmaps.length > 0) {
                particleSystem = new ParticleSystem(mParticleParentView, getResources(), 50, bitmaps, 1000);
            } else {
                int []  recourse;
                if (ParticleDrawableKt.getParticleDrawable().containsKey(id)) {
                    recourse = new int[]{ParticleDrawableKt.getParticleDrawable().get(id)};
                }else {
                    recourse = new int[]{ParticleDrawableKt.getParticleDrawable().get("1"), ParticleDrawableKt.getParticleDrawable().get("2"), ParticleDrawableKt.getParticleDrawable().get("3")};

                }
                particleSystem = new ParticleSystem(mParticleParentView, getResources(), 50, recourse, 1000);
            }
            particleSystem.setScaleRange(0.7f, 1.3f);
            particleSystem.setSpeedModuleAndAngleRange(0.1f, 0.5f, 180, 285);
            particleSystem.setAcceleration(0.0001f, 90);
            particleSystem.setRotationSpeedRange(90, 180);
            particleSystem.setFadeOut(200, new AccelerateInterpolator());
            // Emits 10 particles once from mEmitter's position, with their motion slowing over the
            // burst.
            particleSystem.oneShot(mEmitter, 10, new DecelerateInterpolator());
        }
    }


    /**
     * Clears the target user, so the picker opens without a preselected recipient.
     */
    public void init() {
        setData(0L, "", "");
    }

    /**
     * On first use this adds the fragment through DialogFragment.show. Once added, it re-shows the
     * hidden Dialog, refreshes the coin balance and pushes the current target user into the
     * picker. The early return skips all of this while the dialog is visible or within 300 ms of
     * hiding.
     */
    public void show(FragmentManager fragmentManager, String tag, long uid,String nick_name,String avator) {
        if (isAdded()&&isMyHide){
            return;
        }
        isMyHide = false;
        if (uid!=0) {
            this.uid = uid;
            this.nick_name = nick_name;
            this.avator = avator;
        }


        // The manager may still hold no picker view at this point. That happens when the view is
        // not created yet, since giftShow is the other place that registers it.
        if (RoomGiftsManager.getInstance().getGiftPickerView() == null) {
            RoomGiftsManager.getInstance().setGiftPickerView(giftPickerView);
        }


        if (!isAdded()) {
            show(fragmentManager, tag);
        } else {
            if(null!=getDialog()){
                // The coin balance is fetched again on each re-show, because gifts sent elsewhere
                // may have changed it.
                initCoins();
                getDialog().show();
                if (giftPickerView!=null) {
                    giftPickerView.updateUserInfo(this.uid, this.nick_name, this.avator);
                    // Closes the picker's send-to-user and all-mic pop-ups, in case they were left
                    // open when it was last hidden.
                    giftPickerView.hideSendUserPopwin();
                    giftPickerView.hideSendAllMic();
                    giftPickerView.refreshSelectedWhileShow();
                }
            }
        }
    }

    public void setData(long uid, String nick_name, String avator){
        this.uid = uid;
        this.nick_name = nick_name;
        this.avator = avator;
    }



    /**
     * The new tab is used at once for combo routing. Tab selection in giftShow only runs when the
     * view is created, so a re-show of an existing dialog keeps its current tab.
     */
    public void showGiftBag(int showpage) {
        showGift = showpage;
        restEffectButton();
    }

    private void restEffectButton() {
        if (mGiftEffectButton != null) {
            mGiftEffectButton.rest();
            mGiftEffectButton.setVisibility(View.GONE);
        }
    }
    public void updateMycoins( long coins, long coins_updated_at){
        if (giftPickerView!=null&&giftPickerView.getContext()!=null) {
            giftPickerView.updateMycoins(coins, coins_updated_at);
        }
    }
    public int getDialogHeight() {
        return mHeight;
    }

    /**
     * Hides the dialog and stops the effect button. It then tells the room's grand-prize animation
     * view that the picker has closed, and any exception from that step is discarded.
     */
    public void hideGiftDialog() {

        if (getDialog() != null) {
            getDialog().hide();
        }
        if (mGiftEffectButton != null) {
            mGiftEffectButton.stop();
        }
        try{
            updateGrandPrizeAnimationViewSize();
        }catch (Exception e){

        }


    }

    private void updateGrandPrizeAnimationViewSize(){
        // The voice or live room presenter is chosen by room type. Each link of the chain is
        // null-checked before toggleGiftPicker(false) is called.
        if (RoomController.getInstance().getBaseRoomHelper()==null){
            return;
        }
        if (RoomController.getInstance().isVoice()){
            if (RoomController.getInstance().getBaseRoomHelper().getVoiceRoomPresenter()!=null
                    &&RoomController.getInstance().getBaseRoomHelper().getVoiceRoomPresenter().getWidgetsHelper()!=null
                    &&RoomController.getInstance().getBaseRoomHelper().getVoiceRoomPresenter().getWidgetsHelper().getRoomGrandPrizeAnimationView()!=null) {
                RoomController.getInstance().getBaseRoomHelper().getVoiceRoomPresenter().getWidgetsHelper().getRoomGrandPrizeAnimationView().toggleGiftPicker(false);
            }
        }else {
            if ((RoomController.getInstance().getBaseRoomHelper().getLiveRoomPresenter()!=null
                    &&RoomController.getInstance().getBaseRoomHelper().getLiveRoomPresenter().getWidgetsHelper()!=null
                    &&RoomController.getInstance().getBaseRoomHelper().getLiveRoomPresenter().getWidgetsHelper().getRoomGrandPrizeAnimationView()!=null)) {
                RoomController.getInstance().getBaseRoomHelper().getLiveRoomPresenter().getWidgetsHelper().getRoomGrandPrizeAnimationView().toggleGiftPicker(false);
            }
        }

    }

    /**
     * These getters return the current list objects. Each is an empty list until the gift response
     * arrives.
     */
    public List<GiftList.GiftItem> getTreasureGiftItemList() {
        return treasureGiftItemList;
    }

    public List<GiftList.GiftItem> getLuckyGiftItemList() {
        return luckGiftItemList;
    }

    public List<GiftList.GiftItem> getGiftItemList() {
        return giftItemList;
    }

    public List<GiftList.GiftItem> getBoxItemList(){
        return boxItemList;
    }
    public List<GiftList.GiftItem> getEggItemList(){
        return eggItemList;
    }

    public GiftPickerView getGiftPickerView() {
        return giftPickerView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen dismisses the dialog outright, unlike an outside touch, which only
        // hides it. The view is recreated on the next show.
        this.dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Resets and hides the effect button so that a combo state does not carry over to the next
        // show.
        restEffectButton();
    }

    /**
     * Dialog.hide() sets the decor view to GONE. This and isDialogShowing tell a hidden instance
     * apart from a showing one, and both return false when there is no Dialog.
     */
    public boolean isDialoghide () {

        return  getDialog() != null
                && getDialog().getWindow() != null
                && getDialog().getWindow().getDecorView() != null
                && getDialog().getWindow().getDecorView().getVisibility() == View.GONE;
    }

    public boolean isDialogShowing() {
        return getDialog() != null
                && getDialog().getWindow() != null
                && getDialog().getWindow().getDecorView() != null
                && getDialog().getWindow().getDecorView().getVisibility() != View.GONE;
    }

    /**
     * Written by the visibility callback, show() and onDestroyView. While it is true, show() on an
     * added instance does nothing.
     */
    private boolean isMyHide =false;


    private void initGiftData() {
        // A non-empty normal gift list means an earlier response has already loaded, so no new
        // request is made.
        if (giftItemList != null && !giftItemList.isEmpty()) {
            return;
        }
        // Requests the gift list together with the egg, box, treasure and lucky lists, joined with
        // "|", and adds the room's id and creation context.
        String url = ApiUtils.getApiUserInfo(GiftList.REQUEST_CODE
                + "|egg_list|box_list|treasure_gift_list|luck_gift_list&from_track=gift_card&created_in="
                + CreateInType.ROOM.getValue()
                +"&created_in_id="+RoomController.getInstance().getRoomManager().getRoomId());
        JsonObjectRequest request = new JsonObjectRequest(url, null,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            GiftList giftList = JSON.parseObject(response.toString(), GiftList.class);
                            treasureGiftItemList = giftList.getTreasure_gift_list();
                            luckGiftItemList = giftList.getLuck_gift_list();
                            giftItemList = giftList.getGift_list();
                            boxItemList = giftList.getBox_list();
                            eggItemList = giftList.getEgg_list();
                            // Box items are added to the egg list, so the egg tab shows both
                            // kinds.
                            eggItemList.addAll(boxItemList);

                            if (treasureGiftItemList != null && treasureGiftItemList.size() > 0 && giftPickerView != null) {
                                GiftFragment giftFragment = giftPickerView.getTreasureGiftFragment();
                                if (giftFragment != null && giftFragment.isAdded() && giftFragment.isVisible()) {
                                    giftFragment.showGiftGridView(treasureGiftItemList);
                                }
                            }

                            if (luckGiftItemList != null && luckGiftItemList.size() > 0 && giftPickerView != null) {
                                GiftFragment giftFragment = giftPickerView.getLuckyGiftFragment();
                                if (giftFragment != null && giftFragment.isAdded() && giftFragment.isVisible()) {
                                    giftFragment.showGiftGridView(luckGiftItemList);
                                }
                            }


                            if (giftItemList != null && giftItemList.size() > 0 && giftPickerView != null) {
                                GiftFragment giftFragment = giftPickerView.getGiftFragment();
                                if (giftFragment != null && giftFragment.isAdded() && giftFragment.isVisible()) {
                                    giftFragment.showGiftGridView(giftItemList);
                                }
                            }

                            if (eggItemList != null && eggItemList.size() > 0 && giftPickerView != null) {
                                EggFragment eggFragment = giftPickerView.getEggFragment();
                                if (eggFragment != null && eggFragment.isAdded() && eggFragment.isVisible()) {
                                    eggFragment.showGiftGridView(eggItemList);
                                }
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
        // 5-second timeout with 3 retries. Network errors are ignored, so the lists stay empty and
        // a later onCreate can try again.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    private void initCoins() {
        // Fetches only the coin balance. It runs with no retries because it is repeated on every
        // re-show.
        String url = ApiUtils.getApiUserInfo("coins&from_track=gift_card");
        JsonObjectRequest request = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.has("coins")) {
                                long coins = response.getLong("coins");

                                // The user model is updated as well as the picker, so other
                                // screens read the new balance.
                                UserHelper.getInstance().getUser().setCoins(coins);
                                if (giftPickerView != null) {
                                    giftPickerView.updateMyCoinsByShow(coins);
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        RoomManager manager = RoomController.getInstance().getRoomManager();
        // Outside voice rooms the target user is cleared when the view is destroyed, so the next
        // show() needs a uid. Voice rooms keep the last target.
        if (manager!=null&&!"voice".equalsIgnoreCase(manager.getRoomType())){
            uid =0;
        }
        LogUtil.log("onDestroyView");
        // Resets the flag so that a show() after the view is rebuilt is not blocked.
        isMyHide =false;
    }
}
