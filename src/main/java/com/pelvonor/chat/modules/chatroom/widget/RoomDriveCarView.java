/*
 * Plays room entrance car animations one at a time from a queue. addDriveCarView enqueues a car
 * and starts playback only when nothing is playing. playDriveCarView takes the next car, downloads
 * its animated file and plays it with an entrance banner and optional sound. Every ending
 * (download failure, a still image, a load error or the timed stop) hides the car and posts a
 * check 1 s later, and MyHandler then clears the banners and the flag and plays the next car.
 * mIsCarIn is the busy flag shared by these steps.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.model.RoomDriveCar;
import com.pelvonor.chat.model.Ward_data;
import com.pelvonor.chat.modules.chatroom.helper.WebpHelper;
import com.pelvonor.chat.modules.chatroom.helper.giftEffect.MusicManager;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.LinkedList;

import javax.annotation.Nullable;

public class RoomDriveCarView extends CustomBaseViewRelative {

    private SimpleDraweeView mRoomDriveCar;
    private RelativeLayout mRoomUserCarInView;

    private MyHandler handler = new MyHandler();
    /**
     * Waiting cars in arrival order; poll takes the car at the head.
     */
    private LinkedList<RoomDriveCar> carLinkedList = new LinkedList<RoomDriveCar>();

    /**
     * True from the moment a car is polled until MyHandler handles the delayed check. While it is
     * true, addDriveCarView only queues.
     */
    private boolean mIsCarIn = false;

    private final int WHAT_CHECK_ROOM_IN = 101;
    /**
     * Gap in milliseconds between one car ending and the next starting.
     */
    private final int TIME_CHECK_ROOM_IN = 1000;

    public RoomDriveCarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoomDriveCarView(Context context) {
        super(context);
    }

    protected int getLayoutId() {
        return R.layout.room_drive_car_view;
    }

    protected void initView() {
        mRoomDriveCar = (SimpleDraweeView) findViewById(R.id.room_drive_car);
        mRoomUserCarInView = (RelativeLayout) findViewById(R.id.room_drive_in);

    }

    public void addDriveCarView(RoomDriveCar car) {
        // Rejects a car with no Android animation.
        if (car == null || car.getAnimation_android() == null || car.getAnimation_android().isEmpty()){
            return;
        }
        carLinkedList.add(car);
        if (!mIsCarIn) {
            playDriveCarView();
        }
    }

    /**
     * Returns quietly on an empty queue and leaves mIsCarIn false, so the next addDriveCarView
     * starts playback again.
     */
    private void playDriveCarView() {
        if (carLinkedList == null || carLinkedList.size() == 0) {
            return;
        }
        final RoomDriveCar roomdrivecar = carLinkedList.poll();
        mIsCarIn = true;
        WebpHelper.getInstance().downLoadWebp(roomdrivecar.getAnimation_android(), new WebpHelper.OnDownLoadWebpListener() {
            @Override
            public void fail() {
                mRoomDriveCar.setVisibility(GONE);
                handler.sendEmptyMessageDelayed(WHAT_CHECK_ROOM_IN, TIME_CHECK_ROOM_IN);
            }

            @Override
            public void downloadSuccess(final String file) {
                mRoomDriveCar.setVisibility(VISIBLE);
                // The download yields a local path, so it is loaded through a file scheme URI.
                ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse("file://" + file)).build();
                AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setImageRequest(request)
                        .setControllerListener(new BaseControllerListener<ImageInfo>() {
                            @Override
                            public void onFinalImageSet(
                                    String id,
                                    @Nullable ImageInfo imageInfo,
                                    @Nullable final Animatable animatable) {
                                // Only an animated image plays; a still image counts as finished
                                // at once.
                                if (animatable != null) {
                                    setComeInEffect(roomdrivecar);
                                    animatable.start();
                                    // Sound plays only when the car has a sound path and the limo
                                    // sound preference equals 1. The path is appended to the asset
                                    // host.
                                    if(roomdrivecar.getSound() != null && !roomdrivecar.getSound().isEmpty()
                                            && PreferenceManager.getInstance().getLimoSound() == 1){
                                        MusicManager.getInstance().StartMusic(
                                                ApiUtils.getAssetHost() + roomdrivecar.getSound(), 0);
                                    }
                                    // The car runs for getAnimation_android_time milliseconds
                                    // before stopping. For example, 5000 means the next car starts
                                    // about 6 s after this image is set, counting the 1 s gap.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            animatable.stop();
                                            mRoomDriveCar.setVisibility(GONE);
                                            handler.sendEmptyMessageDelayed(WHAT_CHECK_ROOM_IN, TIME_CHECK_ROOM_IN);
                                        }
                                    }, roomdrivecar.getAnimation_android_time());
                                } else {
                                    mRoomDriveCar.setVisibility(GONE);
                                    handler.sendEmptyMessageDelayed(WHAT_CHECK_ROOM_IN, TIME_CHECK_ROOM_IN);
                                }
                            }

                            @Override
                            public void onFailure(String id, Throwable throwable) {
                                super.onFailure(id, throwable);
                                mRoomDriveCar.setVisibility(GONE);
                                handler.sendEmptyMessageDelayed(WHAT_CHECK_ROOM_IN, TIME_CHECK_ROOM_IN);
                            }
                        })
                        .setOldController(mRoomDriveCar.getController())
                        .build();
                mRoomDriveCar.setController(controller);
            }
        });

    }

    /**
     * A ward level that is present and not "0" selects the protect banner; otherwise the plain
     * banner is used. Both are 81 dp tall and inserted at index 0, below existing children, and
     * MyHandler removes them all before the next car.
     */
    private void setComeInEffect(RoomDriveCar roomdrivecar) {
        Ward_data ward_data = roomdrivecar.getWard_data();
        if(ward_data != null && ward_data.getLevel() != null
                && !"0".equalsIgnoreCase(ward_data.getLevel())){
            RoomUserCarProtectInView roomUserCarProtectInView = new RoomUserCarProtectInView(getContext());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, OtherUtils.dpToPx(81));
            mRoomUserCarInView.addView(roomUserCarProtectInView,0, params);
            roomUserCarProtectInView.show(roomdrivecar);
        }else{
            RoomUserCarInView roomUserCarInView = new RoomUserCarInView(getContext());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, OtherUtils.dpToPx(81));
            mRoomUserCarInView.addView(roomUserCarInView,0, params);
            roomUserCarInView.show(roomdrivecar);
        }

    }

    /**
     * Handles the end-of-car check. It clears the busy flag first so playDriveCarView can set it
     * again, removes the banners and plays the next queued car.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_CHECK_ROOM_IN:
                    mIsCarIn = false;
                    mRoomUserCarInView.removeAllViews();
                    playDriveCarView();
                    break;
                default:
                    break;
            }
        }
    }

}
