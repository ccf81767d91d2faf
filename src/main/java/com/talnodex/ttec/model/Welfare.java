/*
 * Bean for one goods offer with id, names and descriptions, quantity limits, market and deal
 * prices, shop name, listing start and end times and a picture, each exposed through a getter and
 * setter. Unlike Cuisine or WealthItem it does not implement Serializable, so it cannot be passed
 * where a Serializable is required.
 */
package com.talnodex.ttec.model;

/**
 * 福利：商品实体类
 */
public class Welfare {

    private Long id;// 商品ID
    private String commName;// 商品名称
    private String commDescribe;// 商品描述
    /**
     * amount, astrictNO and inventoryNum are separate Integer counts; nothing here checks one
     * against another.
     */
    private Integer amount;// 售卖总量
    private Integer astrictNO;// 人均限制数量
    private String bethesda;// 商品视图
    /**
     * Both prices are wrapper Doubles that read as null when unset; no currency or scale is fixed
     * here.
     */
    private Double marketPrice;// 市场价
    private Double dealPrice;// 成交价
    private String shopUserName;// 店铺名称
    private String welTitle;// 商城商品标题
    private String welContent;// 商城商品描述
    /**
     * Start and end times are Long values stored as given; no order between them is enforced.
     */
    private Long startTime;// 上架开始时间
    private Long endTime;// 上架截止时间
    private Integer inventoryNum;//总库存
    private String picture;// 商品图片

    /**
     * The accessors follow a different order from the fields, starting with inventoryNum and
     * shopUserName.
     */
    public Integer getInventoryNum() {
        return inventoryNum;
    }

    public void setInventoryNum(Integer inventoryNum) {
        this.inventoryNum = inventoryNum;
    }

    public String getShopUserName() {
        return shopUserName;
    }

    public void setShopUserName(String shopUserName) {
        this.shopUserName = shopUserName;
    }

    public String getCommName() {
        return commName;
    }

    public void setCommName(String commName) {
        this.commName = commName;
    }

    public String getCommDescribe() {
        return commDescribe;
    }

    public void setCommDescribe(String commDescribe) {
        this.commDescribe = commDescribe;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getAmount() {
        return amount;
    }

    public void setAmount(Integer amount) {
        this.amount = amount;
    }

    public Integer getAstrictNO() {
        return astrictNO;
    }

    public void setAstrictNO(Integer astrictNO) {
        this.astrictNO = astrictNO;
    }

    public String getBethesda() {
        return bethesda;
    }

    public void setBethesda(String bethesda) {
        this.bethesda = bethesda;
    }

    public Double getMarketPrice() {
        return marketPrice;
    }

    public void setMarketPrice(Double marketPrice) {
        this.marketPrice = marketPrice;
    }

    public Double getDealPrice() {
        return dealPrice;
    }

    public void setDealPrice(Double dealPrice) {
        this.dealPrice = dealPrice;
    }


    public Long getStartTime() {
        return startTime;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public Long getEndTime() {
        return endTime;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getWelTitle() {
        return welTitle;
    }

    public void setWelTitle(String welTitle) {
        this.welTitle = welTitle;
    }

    public String getWelContent() {
        return welContent;
    }

    public void setWelContent(String welContent) {
        this.welContent = welContent;
    }
}
