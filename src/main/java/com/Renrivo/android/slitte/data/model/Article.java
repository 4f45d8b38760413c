/*
 * Article is a menu item that can also carry order data: order ids, amount ordered and paid, a
 * person and the options picked. Instances are built from a database Cursor row, a JSON object, a
 * Parcel, or by copying another Article. They leave the object as an order-article JSON object or
 * as a Parcel. Prices are whole cents: JSON decimals are multiplied by 100 and rounded when read,
 * and divided back when written. The option groups feed both getTotalPrice and toJSON, and only
 * checked options count unless a price over all options is asked for.
 */
package com.Renrivo.android.slitte.data.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.Renrivo.android.database.manager.DBImageManager;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.slitte.SlitteApp;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Article implements Parcelable, Comparable<Article> {
    private long m_lArticleId = 0;
    private String m_strArticleName = null;
    private String m_strDescription = null;
    /**
     * Gross price in cents, so 1250 stands for 12.50 in the JSON form.
     */
    private int m_iPriceBrutto = 0;
    private long m_lArtikelGroupId = 0;
    /**
     * Set from JSON as true for any positive DeleteFlag value. It is parceled but not copied by
     * the copy constructor.
     */
    public boolean m_bDeleteFlag = false;
    public long m_lSortId = 0;
    private long m_lImageId = 0;
    private ArticleImage m_Image = null;
    private ArrayList<ArticleOptionGroup> m_alArticleOptionGroups = null;
    private String m_strTables = null;
    private long m_lOrderArticleId = 0;
    private long m_lOrderTime = 0;
    private long m_lOrderId = 0;
    /**
     * Amount is the quantity ordered and paid amount the part already settled; getUnpaidAmount is
     * their difference.
     */
    private int m_iAmount = 0;
    private int m_iPaidAmount = 0;
    private boolean m_bSelected = false;
    private String m_strPersonId = null;
    private int m_iTableCheck = 0;
    private boolean m_bPlusAndMinusButtonEnabled = true;
    private long m_lArticleAreaId = 0;
    /**
     * Filled only by the JSON constructor from ArticleOptionGroups; it holds ids only, not the
     * groups themselves, and is neither parceled nor copied.
     */
    private long[] m_laArticleOptionGroupIds;

    /**
     * Neither parceled nor copied, so a rebuilt or copied Article falls back to NONE.
     */
    private SpecialArticle m_eSpecialArticle = SpecialArticle.NONE;

    /**
     * Reads only the columns the cursor actually has; a missing column leaves that field at its
     * default. Order fields, options and the image are never read from a row, and the cursor must
     * already point at the wanted row.
     */
    public Article(Cursor _articleCursor) {
        {
            // BaseColumns._ID is the standard "_id" column that holds the article id.
            int iCursorColumnIndex = _articleCursor.getColumnIndex(BaseColumns._ID);
            if (iCursorColumnIndex != -1) {
                m_lArticleId = _articleCursor.getLong(iCursorColumnIndex);
            }

            iCursorColumnIndex = _articleCursor.getColumnIndex("pricebrutto");
            if (iCursorColumnIndex != -1) {
                m_iPriceBrutto = _articleCursor.getInt(iCursorColumnIndex);
            }

            iCursorColumnIndex = _articleCursor.getColumnIndex("articlename");
            if (iCursorColumnIndex != -1) {
                m_strArticleName = _articleCursor.getString(iCursorColumnIndex);
            }

            iCursorColumnIndex = _articleCursor.getColumnIndex("description");
            if (iCursorColumnIndex != -1) {
                m_strDescription = _articleCursor.getString(iCursorColumnIndex);
            }

            iCursorColumnIndex = _articleCursor.getColumnIndex("articlegroupid");
            if (iCursorColumnIndex != -1) {
                m_lArtikelGroupId = _articleCursor.getLong(iCursorColumnIndex);
            }

            iCursorColumnIndex = _articleCursor.getColumnIndex("imageid");
            if (iCursorColumnIndex != -1) {
                m_lImageId = _articleCursor.getLong(iCursorColumnIndex);
            }

            iCursorColumnIndex = _articleCursor.getColumnIndex("sortid");
            if (iCursorColumnIndex != -1) {
                m_lSortId = _articleCursor.getLong(iCursorColumnIndex);
            }

            iCursorColumnIndex = _articleCursor.getColumnIndex("tables");
            if (iCursorColumnIndex != -1) {
                m_strTables = _articleCursor.getString(iCursorColumnIndex);
            }

        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding, removing or reordering
     * a field on one side alone corrupts every value read after it. The image and the option group
     * id array are not in the parcel.
     */
    protected Article(Parcel in) {
        m_lArticleId = in.readLong();
        m_strArticleName = in.readString();
        m_strDescription = in.readString();
        m_iPriceBrutto = in.readInt();
        m_lArtikelGroupId = in.readLong();
        m_bDeleteFlag = in.readByte() != 0;
        m_lSortId = in.readLong();
        m_lImageId = in.readLong();
        m_strTables = in.readString();
        m_lOrderArticleId = in.readLong();
        m_lOrderTime = in.readLong();
        m_lOrderId = in.readLong();
        m_iAmount = in.readInt();
        m_iPaidAmount = in.readInt();
        m_bSelected = in.readByte() != 0;
        m_strPersonId = in.readString();
        m_iTableCheck = in.readInt();
        m_bPlusAndMinusButtonEnabled = in.readByte() != 0;
        m_lArticleAreaId = in.readLong();
        // readTypedList fills an existing list, so one is created first.
        m_alArticleOptionGroups = new ArrayList<>();
        in.readTypedList(m_alArticleOptionGroups, ArticleOptionGroup.CREATOR);
    }

    public static final Creator<Article> CREATOR = new Creator<Article>() {
        @Override
        public Article createFromParcel(Parcel in) {
            return new Article(in);
        }

        @Override
        public Article[] newArray(int size) {
            return new Article[size];
        }
    };

    public Article() {
        Logger.enter();
    }

    /**
     * Option groups are deep-copied through the ArticleOptionGroup copy constructor, while the
     * image is the same shared object. The delete flag, table check, plus/minus state, option
     * group ids and special-article marker are not copied and keep their defaults (false, 0, true,
     * null, NONE).
     */
    public Article(Article _article) {
        m_lArticleId = _article.getArticleId();
        m_strArticleName = _article.getArticleName();
        m_strDescription = _article.getDescription();
        m_iPriceBrutto = _article.getPriceBrutto();
        m_lArtikelGroupId = _article.getArticleGroupId();
        m_lSortId = _article.getSortId();
        m_lImageId = _article.getImageId();
        m_Image = _article.getImage();

        m_alArticleOptionGroups = _article.getArticleOptionGroups();

        // When the source has no groups the copy keeps null; otherwise the shared list assigned
        // just above is replaced by a fresh one.
        if (_article.getArticleOptionGroups() != null) {
            m_alArticleOptionGroups = new ArrayList<>();
            for (ArticleOptionGroup optionGroup : _article.getArticleOptionGroups()) {
                m_alArticleOptionGroups.add(new ArticleOptionGroup(optionGroup));
            }
        }

        // getTables returns null in order-location mode, so copies made in that mode lose the
        // tables string.
        m_strTables = _article.getTables();
        m_lOrderArticleId = _article.getOrderArticleId();
        m_lOrderTime = _article.getOrderTime();
        m_lOrderId = _article.getOrderId();
        m_iAmount = _article.getAmount();
        m_iPaidAmount = _article.getPaidAmount();
        m_bSelected = _article.isSelected();
        m_strPersonId = _article.getPersonId();
        m_lArticleAreaId = _article.getArticleAreaId();
    }

    /**
     * Each key is optional and leaves its field at the default when absent. A single JSONException
     * stops parsing, and every field after the failing key keeps its default, because one catch
     * spans the whole body.
     */
    public Article(JSONObject _jsonArticle) {
        try {
            if (_jsonArticle.has("ArticleID")) {
                m_lArticleId = _jsonArticle.getLong("ArticleID");
            }

            if (_jsonArticle.has("ArticleName")) {
                m_strArticleName = _jsonArticle.getString("ArticleName");
            }

            if (_jsonArticle.has("Description")) {
                m_strDescription = _jsonArticle.getString("Description");
            }

            if (_jsonArticle.has("PriceBrutto")) {
                // Converts a decimal price to cents, for example 12.5 becomes 1250.
                m_iPriceBrutto = (int) Math.round(_jsonArticle.getDouble("PriceBrutto") * 100);
            }

            if (_jsonArticle.has("ArticleGroupID")) {
                m_lArtikelGroupId = _jsonArticle.getLong("ArticleGroupID");
            }

            if (_jsonArticle.has("DeleteFlag")) {
                m_bDeleteFlag = _jsonArticle.getInt("DeleteFlag") > 0 ? true : false;
            }

            if (_jsonArticle.has("SortID")) {
                m_lSortId = _jsonArticle.getLong("SortID");
            }

            if (_jsonArticle.has("ImageID")) {
                m_lImageId = _jsonArticle.getLong("ImageID");
            }

            if (_jsonArticle.has("ArticleOptionGroups") && !_jsonArticle.isNull("ArticleOptionGroups")) {
                JSONArray jsonArticleOptionGroups = _jsonArticle.getJSONArray("ArticleOptionGroups");
                m_laArticleOptionGroupIds = new long[jsonArticleOptionGroups.length()];
                for (int i = 0; i < jsonArticleOptionGroups.length(); i++) {
                    m_laArticleOptionGroupIds[i] = jsonArticleOptionGroups.getLong(i);
                }
            }

            // isNull is also true for a missing key, so the block runs only when Options is
            // present and not JSON null. All options then go into one group of unknown type.
            if (!_jsonArticle.isNull("Options")) {
                if (m_alArticleOptionGroups == null) {
                    m_alArticleOptionGroups = new ArrayList<>();
                }
                ArticleOptionGroup optionGroup = new ArticleOptionGroup();
                optionGroup.setOptionGroupType(ArticleOptionGroup.OptionGroupType.OptionGroupTypeUnknown);

                JSONArray jsonArticleOptions = _jsonArticle.getJSONArray("Options");
                ArrayList<ArticleOption> alOptions = new ArrayList<>();
                for (int i = 0; i < jsonArticleOptions.length(); i++) {
                    alOptions.add(new ArticleOption(jsonArticleOptions.getJSONObject(i)));
                }
                optionGroup.setOptions(alOptions);

                m_alArticleOptionGroups.add(optionGroup);
            }

            if (_jsonArticle.has("Tables")) {
                m_strTables = _jsonArticle.getString("Tables");
            }

            if (_jsonArticle.has("OrderArticleID")) {
                m_lOrderArticleId = _jsonArticle.getLong("OrderArticleID");
            }

            if (_jsonArticle.has("OrderTime")) {
                m_lOrderTime = _jsonArticle.getLong("OrderTime");
            }

            if (_jsonArticle.has("OrderID")) {
                m_lOrderId = _jsonArticle.getLong("OrderID");
            }

            // Read after PriceBrutto, so when both keys exist Price wins.
            if (_jsonArticle.has("Price")) {
                m_iPriceBrutto = (int) Math.round(_jsonArticle.getDouble("Price") * 100);
            }

            if (_jsonArticle.has("Amount")) {
                m_iAmount = _jsonArticle.getInt("Amount");
            }

            if (_jsonArticle.has("PaidAmount")) {
                m_iPaidAmount = _jsonArticle.getInt("PaidAmount");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public long[] getArticleOptionGroupIds() {
        return m_laArticleOptionGroupIds;
    }

    public void setArticleId(long _lArticleId) {
        m_lArticleId = _lArticleId;
    }

    public long getArticleId() {
        return m_lArticleId;
    }

    public void setPriceBrutto(int _iPriceBrutto) {
        m_iPriceBrutto = _iPriceBrutto;
    }

    public int getPriceBrutto() {
        return m_iPriceBrutto;
    }

    public void setArticleName(String _strArticleName) {
        m_strArticleName = _strArticleName;
    }

    public void setTables(String _strTables) {
        m_strTables = _strTables;
    }

    public String getArticleName() {
        return m_strArticleName;
    }

    public String getDescription() {
        return m_strDescription;
    }

    public void setArticleGroupId(long _lArticleGroupId) {
        m_lArtikelGroupId = _lArticleGroupId;
    }

    public void setArticleGroupId(int _iArticleGroupId) {
        m_lArtikelGroupId = _iArticleGroupId;
    }

    public long getArticleGroupId() {
        return m_lArtikelGroupId;
    }

    public void setDeleteFlag(boolean _bDeleteFlag) {
        m_bDeleteFlag = _bDeleteFlag;
    }

    public boolean hasDeleteFlag() {
        return m_bDeleteFlag;
    }

    public void setDescription(String _descritption) {
        m_strDescription = _descritption;
    }

    public void setSortId(long _lSortId) {
        m_lSortId = _lSortId;
    }

    public long getSortId() {
        return m_lSortId;
    }

    public void setImage(ArticleImage _image) {
        m_Image = _image;
    }

    public void setImageId(long _lImageId) {
        m_lImageId = _lImageId;
    }

    public void setImageId(int _iImageId) {
        m_lImageId = _iImageId;
    }

    public long getImageId() {
        return m_lImageId;
    }

    public ArticleImage getImage() {
        return m_Image;
    }

    public void setArticleOptionGroups(
            ArrayList<ArticleOptionGroup> _alArticleOptions) {
        m_alArticleOptionGroups = _alArticleOptions;
    }

    public ArrayList<ArticleOptionGroup> getArticleOptionGroups() {
        return m_alArticleOptionGroups;
    }

    /**
     * In order-location mode this returns null whatever is stored; canExpand reads the field
     * directly and is not affected.
     */
    public String getTables() {
        if (SlitteApp.isOrderLocation()) {
            return null;
        }
        return m_strTables;
    }

    public void setSelected(boolean _bSelected) {
        m_bSelected = _bSelected;
    }

    public long getOrderArticleId() {
        return m_lOrderArticleId;
    }

    public long getOrderTime() {
        return m_lOrderTime;
    }

    public long getOrderId() {
        return m_lOrderId;
    }

    public int getAmount() {
        return m_iAmount;
    }

    public int getPaidAmount() {
        return m_iPaidAmount;
    }

    public void setPaidAmount(int nPaid) {
        m_iPaidAmount = nPaid;
    }

    /**
     * For example, an amount of 3 with 1 paid gives 2. A paid amount above the amount gives a
     * negative result.
     */
    public int getUnpaidAmount() {
        return m_iAmount - m_iPaidAmount;
    }

    public boolean isSelected() {
        return m_bSelected;
    }

    public void setPersonId(String _strPersonId) {
        m_strPersonId = _strPersonId;
    }

    public String getPersonId() {
        return m_strPersonId;
    }

    public void setTableCheck(int _iTableCheck) {
        m_iTableCheck = _iTableCheck;
    }

    public int getTableCheck() {
        return m_iTableCheck;
    }

    public void setPlusAndMinusButtonEnabled(boolean _bEnabled) {
        m_bPlusAndMinusButtonEnabled = _bEnabled;
    }

    public boolean isPlusAndMinusButtonEnabled() {
        return m_bPlusAndMinusButtonEnabled;
    }

    public void setArticleAreaId(long _lArticleAreaId) {
        m_lArticleAreaId = _lArticleAreaId;
    }

    public long getArticleAreaId() {
        return m_lArticleAreaId;
    }

    /**
     * Returns cents: the base price plus option prices, counting every option when _bAllOptions is
     * true and only checked ones otherwise. For example, a base of 450 with a checked option of 50
     * and an unchecked one of 100 gives 500 for false and 600 for true.
     */
    public int getTotalPrice(boolean _bAllOptions) {
        int iTotalPrice = m_iPriceBrutto;

        if (m_alArticleOptionGroups != null && m_alArticleOptionGroups.size() > 0) {
            for (ArticleOptionGroup group : m_alArticleOptionGroups) {
                if (group.getOptions() != null && group.getOptions().size() > 0) {
                    for (ArticleOption option : group.getOptions()) {
                        if (_bAllOptions || option.isChecked()) {
                            iTotalPrice += option.getPriceBrutto();
                        }
                    }
                }
            }
        }

        return iTotalPrice;
    }

    /**
     * Writes only the id, price, area id, checked options and person id. Name, description and
     * amounts are left out. Returns null if any put fails.
     */
    public JSONObject toJSON() {
        JSONObject jsonArticle = null;
        try {
            jsonArticle = new JSONObject();

            jsonArticle.put("ArticleID", m_lArticleId);
            // Turns cents back into a two-decimal amount, for example 1250 / 100.0 = 12.5, then
            // 1250 rounded and divided by 100.0 gives 12.5.
            jsonArticle.put("PriceBrutto",
                    Math.round(((double) m_iPriceBrutto / 100.0) * 100) / 100.0);
            jsonArticle.put("AreaID", m_lArticleAreaId);

            if (m_alArticleOptionGroups != null && m_alArticleOptionGroups.size() > 0) {
                JSONArray options = new JSONArray();

                for (ArticleOptionGroup group : m_alArticleOptionGroups) {
                    if (group.getOptions() != null && group.getOptions().size() > 0) {
                        for (ArticleOption option : group.getOptions()) {
                            if (option.isChecked()) {
                                options.put(option.toJSON());
                            }
                        }
                    }
                }

                // The OrderArticleOptions key is left out entirely when no option is checked,
                // rather than written as an empty array.
                if (options.length() > 0) {
                    jsonArticle.put("OrderArticleOptions",
                            options);
                }
            }

            // The person id passes through StaticMethods.removeInvalidChars before being written;
            // a null person id leaves the key out.
            if (m_strPersonId != null) {
                jsonArticle.put("PersonID",
                        StaticMethods.removeInvalidChars(m_strPersonId));
            }

        } catch (JSONException e) {
            e.printStackTrace();
            jsonArticle = null;
        }

        return jsonArticle;
    }

    /**
     * Orders articles by name with case-sensitive String.compareTo, so "Z" sorts before "a". A
     * null name on this article throws NullPointerException.
     */
    @Override
    public int compareTo(Article anotherArticle) {
        return m_strArticleName.compareTo(anotherArticle.getArticleName());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(m_lArticleId);
        dest.writeString(m_strArticleName);
        dest.writeString(m_strDescription);
        dest.writeInt(m_iPriceBrutto);
        dest.writeLong(m_lArtikelGroupId);
        dest.writeByte((byte) (m_bDeleteFlag ? 1 : 0));
        dest.writeLong(m_lSortId);
        dest.writeLong(m_lImageId);
        dest.writeString(m_strTables);
        dest.writeLong(m_lOrderArticleId);
        dest.writeLong(m_lOrderTime);
        dest.writeLong(m_lOrderId);
        dest.writeInt(m_iAmount);
        dest.writeInt(m_iPaidAmount);
        dest.writeByte((byte) (m_bSelected ? 1 : 0));
        dest.writeString(m_strPersonId);
        dest.writeInt(m_iTableCheck);
        dest.writeByte((byte) (m_bPlusAndMinusButtonEnabled ? 1 : 0));
        dest.writeLong(m_lArticleAreaId);
        // Each group is written through its own Parcelable code and read back with
        // ArticleOptionGroup.CREATOR.
        dest.writeTypedList(m_alArticleOptionGroups);
    }

    /**
     * Loads the image from the DBImageManager singleton by the given id; m_lImageId itself is left
     * unchanged.
     */
    public void setArticleImage(long imageId) {
        m_Image = DBImageManager.getInstance().getImage(imageId);
    }

    /**
     * True when there is anything extra to show: option group ids, a non-empty description, a
     * non-empty tables string, or at least one option group. TextUtils.isEmpty already treats null
     * as empty.
     */
    public boolean canExpand() {
        return (m_laArticleOptionGroupIds != null && m_laArticleOptionGroupIds.length > 0)
                || (m_strDescription != null && !TextUtils.isEmpty(m_strDescription))
                || (m_strTables != null && !TextUtils.isEmpty(m_strTables))
                || (m_alArticleOptionGroups != null && m_alArticleOptionGroups.size() > 0);
    }

    /**
     * Marks an article for special handling; everything else in this class ignores the marker
     * apart from its getter and setter.
     */
    public enum SpecialArticle {NONE, LASTORDER}

    public void setSpecialArticle(SpecialArticle lastorder) {
        m_eSpecialArticle = lastorder;
    }

    public SpecialArticle getSpecialArticle() {
        return m_eSpecialArticle;
    }
}
