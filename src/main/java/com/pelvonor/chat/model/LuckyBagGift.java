package com.pelvonor.chat.model;

/**
 * One prize drawn when a lucky bag is opened: the gift, how many and its unit price.
 */
public class LuckyBagGift {
    private String giftId;
    private String giftName;
    private int giftNum;
    private String giftPrice;
    private String img;

    public String getGiftId() { return giftId; }
    public void setGiftId(String giftId) { this.giftId = giftId; }
    public String getGiftName() { return giftName; }
    public void setGiftName(String giftName) { this.giftName = giftName; }
    public int getGiftNum() { return giftNum; }
    public void setGiftNum(int giftNum) { this.giftNum = giftNum; }
    public String getGiftPrice() { return giftPrice; }
    public void setGiftPrice(String giftPrice) { this.giftPrice = giftPrice; }
    public String getImg() { return img; }
    public void setImg(String img) { this.img = img; }
}
