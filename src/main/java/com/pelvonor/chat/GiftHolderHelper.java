/*
 * Keeps an in-memory cache of gift items, loaded once from a single API request, so gift names can
 * be looked up by id. The store list holds gift_list plus the luck and treasure lists. The egg
 * list holds egg_list plus box_list. After loading, the luck and treasure items are passed to
 * ComboGiftPictureHelper for download. The single instance comes from a lazy holder class.
 * needToInit gates a reload until both lists are non-empty.
 */
package com.pelvonor.chat;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.GiftList;
import com.pelvonor.chat.utils.ApiUtils;

import java.util.ArrayList;
import java.util.List;

public class GiftHolderHelper {

  /**
   * Both lists start empty and are replaced, not appended to, by the setters. Lookups scan them in
   * order.
   */
  private List<GiftList.GiftItem> storeGifts = new ArrayList<>();
  private List<GiftList.GiftItem> eggGifts = new ArrayList<>();

  private GiftHolderHelper() {
  }

  public String getStoreGiftName(String giftId) {
    for (int i = 0; i < storeGifts.size(); i++) {
      // TextUtils.equals treats two nulls as equal, so a null giftId matches an item whose id is
      // null. With duplicate ids, the first match wins.
      if (TextUtils.equals(storeGifts.get(i).getId(), giftId)) {
        return storeGifts.get(i).getName();
      }
    }
    // A miss returns "", never null.
    return "";
  }

  public String getEggGiftName(String giftId) {
    for (int i = 0; i < eggGifts.size(); i++) {
      if (TextUtils.equals(eggGifts.get(i).getId(), giftId)) {
        return eggGifts.get(i).getName();
      }
    }
    return "";
  }

  public void setStoreGifts(List<GiftList.GiftItem> storeGifts) {
    // A null argument is ignored, so through these setters the lists never become null.
    if (storeGifts != null) {
      this.storeGifts = storeGifts;
    }
  }

  public void setEggGifts(List<GiftList.GiftItem> eggGifts) {
    if (eggGifts != null) {
      this.eggGifts = eggGifts;
    }
  }

  public boolean needToInit() {
    // Returns true while either list is empty. A response that yields no egg or no store items
    // therefore lets the next initGiftData call request again.
    return storeGifts == null || storeGifts.size() == 0 || eggGifts == null || eggGifts.size() == 0;
  }

  public static GiftHolderHelper getInstance() {
    return SingletonHolder.INSTANCE;
  }

  /**
   * 初始化礼物列表，缓存到内存
   */
  public void initGiftData() {
    // The check runs only when this method is called. Calls made before the first response arrives
    // each send a request.
    if (!getInstance().needToInit()) {
      return;
    }

    // One request asks for every list, the first named by GiftList.REQUEST_CODE. The response keys
    // are read below, and a missing key simply adds nothing.
    String url = ApiUtils.getApiUserInfo(GiftList.REQUEST_CODE + "|egg_list|box_list|treasure_gift_list|luck_gift_list");
    JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
      try {
        //蛋
        List<GiftList.GiftItem> eggGiftList = new ArrayList<>();
        if (response.has("egg_list")) {
          List<GiftList.GiftItem> giftList = JSON.parseArray(response.optString("egg_list"), GiftList.GiftItem.class);
          eggGiftList.addAll(giftList);
        }
        if (response.has("box_list")) {
          List<GiftList.GiftItem> giftList = JSON.parseArray(response.optString("box_list"), GiftList.GiftItem.class);
          eggGiftList.addAll(giftList);
        }
        getInstance().setEggGifts(eggGiftList);

        //礼物
        List<GiftList.GiftItem> giftList = new ArrayList<>();
        //combo礼物
        List<GiftList.GiftItem> comboGiftList = new ArrayList<>();

        if (response.has("gift_list")) {
          List<GiftList.GiftItem> gList = JSON.parseArray(response.optString("gift_list"), GiftList.GiftItem.class);
          giftList.addAll(gList);
        }
        if (response.has("luck_gift_list")) {
          List<GiftList.GiftItem> gList = JSON.parseArray(response.optString("luck_gift_list"), GiftList.GiftItem.class);
          // Luck and treasure items go into both lists: the store list for name lookup and the
          // combo list for resource download.
          comboGiftList.addAll(gList);
          giftList.addAll(gList);
        }
        if (response.has("treasure_gift_list")) {
          List<GiftList.GiftItem> gList = JSON.parseArray(response.optString("treasure_gift_list"), GiftList.GiftItem.class);
          comboGiftList.addAll(gList);
          giftList.addAll(gList);
        }
        getInstance().setStoreGifts(giftList);

        //下载combo礼物资源
        ComboGiftPictureHelper.INSTANCE.download(comboGiftList);

      } catch (Exception e) {
        e.printStackTrace();
      }
    }, error -> {

    });
    // The error callback is empty, so a failed request leaves the cache unchanged and needToInit
    // stays true if it was true.
    MySingleton.getInstance().sendRequest(request);
  }


  private static class SingletonHolder {
    /**
     * The holder class is initialised only when getInstance first touches it, so the instance is
     * created lazily without explicit locking.
     */
    private static final GiftHolderHelper INSTANCE = new GiftHolderHelper();
  }
}
