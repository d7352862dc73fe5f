/*
 * Models one purchasable store item as a Serializable bean that Gson can fill from JSON, using the
 * @SerializedName keys where given and the field names elsewhere. One constructor sets only an id
 * and a name. The other two copy a full set of purchase data and reduce the linked products to a
 * plain array of their ids. Negative constants mark unset values, so real data is expected to be
 * zero or positive. getDaysLeft works out the remaining trial days at call time from the purchase
 * timestamp and the trial length, not from a stored count.
 */
package com.obnevex.vizmato.InApp.store;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class StoreProduct implements Serializable{

    /**
     * Allowed values for the product type; mProductType is a plain String with no setter, so
     * nothing here checks that only these values appear.
     */
    public interface IProductType
    {
        String COMBINED = "combined";
        String SIMPLE = "simple";
    }

    /**
     * Category labels; FILTER is the plural "Filters", so compare against the constant rather than
     * a hand-typed name.
     */
    public interface IProductCategory
    {
        String SOUND_FX = "Sound FX";
        String VISUAL_FX = "Visual FX";
        String MUSIC = "Music";
        String FILTER = "Filters";
    }

    public static final int NOT_PURCHASED = -2;
    public static final int NOT_INTERNAL = -3;
    public static final int UNLIMITED = -1;
    /**
     * Public and written directly by callers; only the int-date constructor sets it to false
     * explicitly, and the other constructors leave Java's default of false.
     */
    public boolean mIsPurchased;

    private String mPrice;
    private String mProductName;
    private String[] mLinkedProducts = null;
    /**
     * Stays NOT_INTERNAL (-3) unless a full constructor passes another value; toString prints this
     * value as the Id.
     */
    private int mInternalIdentifier = NOT_INTERNAL;
    private String mProductId;
    /**
     * Read by getDaysLeft as milliseconds since the epoch, marking when the trial period began.
     */
    private long mPurchaseDate = NOT_PURCHASED;
    private String mProductInfo;

    @SerializedName("bg_img")
    private String mImageName;

    @SerializedName("trail_pack")
    private boolean mIsTrialPack = false;
    private int mDaysLeft = NOT_PURCHASED;

    @SerializedName("trial_days")
    private int mTrailDays = NOT_PURCHASED;

    @SerializedName("_id")
    private int mId;

    private String mCategory;

    private int mDisplayOrder;

    private String mProductType;

    @SerializedName("color_code")
    private String mColorCode = "#456789";


    /**
     * Sets only the store id and the name; every other field keeps its declared default.
     */
    public StoreProduct(String productId, String name) {
        this.mProductId = productId;
        this.mProductName = name;
    }

    /**
     * Takes the purchase date as an int and widens it into the long field; unlike the long
     * overload, it also sets mIsPurchased to false explicitly.
     */
    public StoreProduct(String productName, int internalIdentifier, ArrayList<StoreProduct> linkedProducts, int purchaseDate, String price, String productInfo, int daysLeft) {
        mProductName = productName;
        mInternalIdentifier = internalIdentifier;
        mPurchaseDate = purchaseDate;
        mPrice = price;
        mDaysLeft = daysLeft;
        mIsPurchased = false;
        mProductInfo = productInfo;
        addLinkedProduct(linkedProducts);
    }

    public StoreProduct(String productName, int internalIdentifier, ArrayList<StoreProduct> linkedProducts, long purchaseDate, String price, String productInfo, int daysLeft) {
        mProductName = productName;
        mInternalIdentifier = internalIdentifier;
        mPurchaseDate = purchaseDate;
        mPrice = price;
        mDaysLeft = daysLeft;
        mProductInfo = productInfo;
        addLinkedProduct(linkedProducts);
    }



    /**
     * Keeps only each linked product's id, in list order; a null list leaves mLinkedProducts null,
     * and an empty list gives an empty array.
     */
    private void addLinkedProduct(ArrayList<StoreProduct> linkedProducts) {
        if (linkedProducts != null) {
            mLinkedProducts = new String[linkedProducts.size()];

            for (int i = 0; i < linkedProducts.size(); i++) {
                mLinkedProducts[i] = linkedProducts.get(i).getProductId();
            }
        }
    }

    public String getColorCode() {
        return mColorCode;
    }

    /**
     * Divides the elapsed milliseconds by 86,400,000 (one day), truncating, then subtracts the
     * result from the trial length: with mTrailDays at 7 and a purchase 3.5 days ago, daysOld is 3
     * and the result is 4. The result turns negative once the trial has run out.
     */
    public int getDaysLeft() {
        long daysOld = (System.currentTimeMillis() - mPurchaseDate)/ (1000 * 60 * 60 * 24);
        return (int)(mTrailDays - daysOld);
    }

    public int getID() {
        return mId;
    }

    public String getImageName() {
        return mImageName;
    }

    public int getInternalIdentifier() {
        return mInternalIdentifier;
    }

    public String[] getLinkedProducts() {
        return mLinkedProducts;
    }

    public String getPrice() {
        return mPrice;
    }

    public String getProductId() {
        return mProductId;
    }

    public String getProductInfo() {
        return mProductInfo;
    }

    public String getProductName() {
        return mProductName;
    }

    public String getProductType() {
        return mProductType;
    }

    public long getPurchaseDate() {
        return mPurchaseDate;
    }

    public boolean isTrialPack() {
        return mIsTrialPack;
    }

    public void setPrice(String price) {
        mPrice = price;
    }

    public void setProductId(String productId) {
        mProductId = productId;
    }

    public void setPurchaseDate(long date) {
        mPurchaseDate = date;
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + "{Name:" + mProductName + ", " + "Id:" + mInternalIdentifier + ", Purchased:" + mIsPurchased + "}";
    }
}
