/*
 * Keeps a local SQLite copy of the article catalogue: areas, article groups, articles, option
 * groups, options, the article-to-option-group link table and images. Write methods turn model
 * objects, or for areas a JSONObject, into ContentValues and upsert them with CONFLICT_REPLACE,
 * which relies on the unique indexes built in onCreateTable. Read methods run queries through
 * getDataset and rebuild model objects. fillArticleFromCursor also pulls in the article's image
 * and its option groups, and each option group loads its own options with a further query. Each
 * public database method calls open() before it touches the inherited database field, and one
 * shared instance is handed out by getInstance.
 */
package com.Renrivo.android.database.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.data.model.Article;
import com.Renrivo.android.slitte.data.model.ArticleGroup;
import com.Renrivo.android.slitte.data.model.ArticleImage;
import com.Renrivo.android.slitte.data.model.ArticleOption;
import com.Renrivo.android.slitte.data.model.ArticleOptionGroup;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends DBBaseManager, which supplies the database field, open(), del, getDataset and getCount
 * that every method here goes through.
 */
public class DBArticleManager extends DBBaseManager {


    /**
     * Names of the seven tables. Each table has a unique index, so CONFLICT_REPLACE inserts
     * overwrite a row with the same key instead of adding a duplicate.
     */
    public static final String        ARTICLEGROUP_TABLE        = "articlegroups";
    public static final String        ARTICLEAREA_TABLE         = "articleareas";
    public static final String        ARTICLE_TABLE             = "articles";
    public static final String        ARTICLE_OPTIONGROUP_TABLE = "articles_optiongroups";
    public static final String        OPTIONGROUP_TABLE         = "optiongroups";
    public static final String        OPTION_TABLE              = "options";
    public static final String        IMAGE_TABLE               = "images";

    public static DBArticleManager INSTANCE;


    @Override
    public void onCreateTable(SQLiteDatabase _database) {
        Logger.enter();
        // Areas hold only a name, a sort key and an image id; they are read back as ArticleGroup
        // objects by fillArticleGroupFromCursor.
        _database.execSQL("CREATE TABLE IF NOT EXISTS "
                        + ARTICLEAREA_TABLE
                        + " (_id long, name text, sortid long, imageid long)");

        _database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS "
                        + ARTICLEAREA_TABLE + "_INDEX ON " + ARTICLEAREA_TABLE + "(_id)");

        // The tables column is stored as plain text from Article.getTables and read back
        // unchanged; pricebrutto is an integer column.
        _database.execSQL("CREATE TABLE IF NOT EXISTS " + ARTICLE_TABLE + " " +
                        "(_id long, pricebrutto integer, articlename text, " +
                        "description text, articlegroupid long, imageid long, " +
                        "sortid long, tables text)");

        _database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS " + ARTICLE_TABLE
                        + "_INDEX ON " + ARTICLE_TABLE + "(_id)");

        // The articleareaid column ties a group to an area; the queries below treat 0 as a group
        // that belongs to no area.
        _database.execSQL("CREATE TABLE IF NOT EXISTS " + ARTICLEGROUP_TABLE + " " +
                        "(_id long, articlegroupname text, sortid long, " +
                        "lastarticleid long, articleareaid long)");

        _database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS " + ARTICLEGROUP_TABLE
                        + "_INDEX ON " + ARTICLEGROUP_TABLE + "(_id)");

        _database.execSQL("CREATE TABLE IF NOT EXISTS " + OPTIONGROUP_TABLE + " " +
                        "(_id long, articleoptiongroupname text, optiontype integer, mandatoryflag integer)");

        _database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS " + OPTIONGROUP_TABLE +
                        "_INDEX ON " + OPTIONGROUP_TABLE + "(_id)");

        _database.execSQL("CREATE TABLE IF NOT EXISTS " + OPTION_TABLE + " " +
                        "(_id long, articleoptiongroupid long, pricebrutto integer, " +
                        "articleoptionname text, checked integer)");

        _database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS " + OPTION_TABLE +
                        "_INDEX ON " + OPTION_TABLE + "(_id)");

        // This link table has no _id; its unique index spans both columns, so adding the same
        // article/group pair again replaces the row rather than duplicating it.
        _database.execSQL("CREATE TABLE IF NOT EXISTS " + ARTICLE_OPTIONGROUP_TABLE
                        + " (articleid long, articleoptiongroupid long)");

        _database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS " + ARTICLE_OPTIONGROUP_TABLE + "_INDEX ON " +
                        ARTICLE_OPTIONGROUP_TABLE + "(articleid, articleoptiongroupid)");

        // The downloaded flag is stored as an integer and read back as true when greater than 0.
        _database.execSQL("CREATE TABLE IF NOT EXISTS " + IMAGE_TABLE + " (_id long, serverimagepath text, timestamp integer, downloaded integer)");

        _database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS " + IMAGE_TABLE + "_INDEX ON " + IMAGE_TABLE + "(_id)");

    }

    @Override
    public void onUpgrade(SQLiteDatabase _database, int _oldVersion) {
        Logger.enter();
        // Every table is dropped whatever _oldVersion is, so an upgrade discards all cached
        // catalogue rows before the schema is rebuilt.
        _database.execSQL("DROP TABLE IF EXISTS " + ARTICLE_TABLE);
        _database.execSQL("DROP TABLE IF EXISTS " + OPTIONGROUP_TABLE);


        _database.execSQL("DROP TABLE IF EXISTS " + OPTION_TABLE);

        _database.execSQL("DROP TABLE IF EXISTS " + ARTICLEAREA_TABLE);
        _database.execSQL("DROP TABLE IF EXISTS " + ARTICLEGROUP_TABLE);

        _database.execSQL("DROP TABLE IF EXISTS " + ARTICLE_OPTIONGROUP_TABLE);

        _database.execSQL("DROP TABLE IF EXISTS " + IMAGE_TABLE);

        // The tables are recreated empty with the current schema and indexes.
        onCreateTable(_database);
    }

    /**
     * Lazily creates the shared manager on first call; later calls return the same object until
     * clearInstance resets it.
     */
    public static DBArticleManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new DBArticleManager();
        }

        return INSTANCE;
    }

    /**
     * Clears the static reference, so the next getInstance call builds a fresh manager.
     */
    public void clearInstance() {
        INSTANCE = null;
    }

    /**
     * Opens the database first, so callers such as addArticle can delete without opening it
     * themselves.
     */
    @Override
    public boolean del(String _table, String _Where) {
        open();
        return super.del(_table, _Where);

    }

    /**
     * Unlike del and getCount, this override does not call open(), so every caller in this class
     * calls open() before querying.
     */
    @Override
    public Cursor getDataset(String _strTabelle, String _strAuswahl, String _strWhere, String _strOrderBy, boolean _bAsc, int _iLimit) {
        return super.getDataset(_strTabelle, _strAuswahl, _strWhere, _strOrderBy, _bAsc, _iLimit);
    }

    /**
     * Fuegt einen Artikel zur DB hinzu
     *
     * @param _article Hinzuzufuegender Artikel
     * @return true, wenn der Artikel erfolgreich hinzugefuegt wurde, ansonsten false
     */
    public boolean addArticle(Article _article) {
        // Stays false unless the article row and every link row were written.
        boolean result = false;
        Logger.enter();
        ContentValues cvArticle = new ContentValues();
        cvArticle.put("_id", _article.getArticleId());
        cvArticle.put("pricebrutto", _article.getPriceBrutto());
        cvArticle.put("articlename", _article.getArticleName());
        cvArticle.put("description", _article.getDescription());
        cvArticle.put("articlegroupid", _article.getArticleGroupId());
        cvArticle.put("imageid", _article.getImageId());
        cvArticle.put("sortid", _article.getSortId());
        cvArticle.put("tables", _article.getTables());

        // Opens the database only after the ContentValues are built; the null and isOpen checks
        // guard against open() leaving no usable database.
        open();
        if (null != database && database.isOpen() &&
                -1 != database.insertWithOnConflict(ARTICLE_TABLE, null, cvArticle, SQLiteDatabase.CONFLICT_REPLACE)) {

            // Removes all existing links for this article before re-adding them, so the stored
            // links match the current id array. For example, links {3,4} followed by an array
            // {4,5} leave {4,5}.
            del(ARTICLE_OPTIONGROUP_TABLE, "articleid=" + _article.getArticleId());

            long[] articleOptionGroupIds = _article.getArticleOptionGroupIds();

            // A null id array leaves the article with no links after the delete above, and the
            // call still succeeds.
            if (null != articleOptionGroupIds) {
                for (int j = 0; j < _article.getArticleOptionGroupIds().length; j++) {
                    if (!addArticle_OptionGroup(_article.getArticleId(), articleOptionGroupIds[j])) {
                        // Stops at the first failed link and returns false; the article row and
                        // any links written before it stay in the table, because no transaction
                        // wraps these writes.
                        return result;
                    }

                }
            }
            result = true;
        }
        else {
            Logger.e("Fehler beim Hinzufuegen des Articles!");
        }
        return result;
    }

    /**
     * Methode zum Hinzufuegen einer OptionGroup zur DB
     *
     * @param _articleOptionGroup ArticleOptionGroup, die hinzugefuegt werden soll
     * @return true, wenn erfolgreich hinzugefuegt, sonst false
     */

    public boolean addArticleOptionGroup(ArticleOptionGroup _articleOptionGroup) {
        // Options are written before the group row. If any option insert fails, the method returns
        // false and the group row is not written.
        boolean result = false;
        Logger.enter();
        open();
        ContentValues cvArticleOptionGroup = new ContentValues();
        cvArticleOptionGroup.put("_id", _articleOptionGroup.getArticleOptionGroupId());
        cvArticleOptionGroup.put("articleoptiongroupname", _articleOptionGroup.getArticleOptionGroupName());
        // The enum ordinal is stored, and fillArticleOptionGroupFromCursor maps it back with
        // values()[n], so reordering OptionGroupType constants would change the type of groups
        // already stored.
        cvArticleOptionGroup.put("optiontype", _articleOptionGroup.getOptionGroupType().ordinal());
        cvArticleOptionGroup.put("mandatoryflag", _articleOptionGroup.getMandatoryFlag());

        open();
        // Clears the group's current options so that options removed from the model also leave the
        // table; the delete uses the group's id.
        del(OPTION_TABLE, "articleoptiongroupid=" + _articleOptionGroup.getArticleOptionGroupId());
        ArrayList<ArticleOption> articleOptions = _articleOptionGroup.getOptions();
        if (null != articleOptions) {
            for (int i = 0; i < articleOptions.size(); i++) {
                ArticleOption articleOption = articleOptions.get(i);
                ContentValues cvArticleOption = new ContentValues();
                cvArticleOption.put("_id", articleOption.getArticleOptionId());
                // Each option row takes its group id from the option itself, not from the
                // enclosing group.
                cvArticleOption.put("articleoptiongroupid", articleOption.getArticleOptionGroupId());
                cvArticleOption.put("pricebrutto", articleOption.getPriceBrutto());
                cvArticleOption.put("articleoptionname", articleOption.getArticleOptionName());
                cvArticleOption.put("checked", (articleOption.isChecked() ? 1 : 0));

                // If database is null or closed, the condition short-circuits and the insert is
                // skipped without returning; the group insert below then fails the same check and
                // the method returns false.
                if (null != database && database.isOpen() &&
                        -1 == database.insertWithOnConflict(OPTION_TABLE, null, cvArticleOption, SQLiteDatabase.CONFLICT_REPLACE)) {
                    Logger.e("Fehler beim Hinzufuegen der ArticleOption!");
                    return result;
                }
            }
        }
        open();
        // The group row is upserted last, after all of its options have been replaced.
        if (null != database && database.isOpen() &&
                -1 != database.insertWithOnConflict(OPTIONGROUP_TABLE, null, cvArticleOptionGroup, SQLiteDatabase.CONFLICT_REPLACE)) {

            result = true;
        }
        else {
            Logger.e("Fehler beim Hinzufuegen der ArticleOptionGroup!");
        }
        return result;
    }

    /**
     * Fuegt eine Verknuepfung zwischen einem Artikel und einer OptionGroup zur DB hinzu
     */
    public boolean addArticle_OptionGroup(long _lArticleId, long _lOptionGroupId) {
        // Writes one link row. Because of the two-column unique index, a repeated pair replaces
        // the existing row and still returns true.
        Logger.enter();
        boolean result = false;
        ContentValues cvArticleOptionGroup = new ContentValues();
        cvArticleOptionGroup.put("articleid", _lArticleId);
        cvArticleOptionGroup.put("articleoptiongroupid", _lOptionGroupId);
        open();
        if (null != database && database.isOpen() &&
                -1 != database.insertWithOnConflict(ARTICLE_OPTIONGROUP_TABLE, null, cvArticleOptionGroup, SQLiteDatabase.CONFLICT_REPLACE)) {
            result = true;
        }
        else {
            Logger.e("Fehler beim Hinzufuegen der Article - ArticleOptionGroup-Verknuepfung!");
        }
        return result;
    }

    /**
     * Methode zum Abrufen einer ArticleGroup anhand der ID der Gruppe
     *
     * @param _lArticleGroupId ID der Gruppe
     * @return entsprechende ArticleGroup anhand der ArticleGroupId, wenn vorhanden, sonst null
     */
    public ArticleGroup getArticleGroup(long _lArticleGroupId) {
        Logger.enter();
        // Returns null both when no group has this id and when the query fails; only the failure
        // path reaches the log after the try.
        ArticleGroup retval = null;
        Cursor cursor = null;
        try {
            open();
            // The where string carries its own WHERE keyword, like every other where clause passed
            // to getDataset in this class; the limit of 1 asks for a single row.
            cursor = getDataset(ARTICLEGROUP_TABLE, "*", "WHERE _id=" + _lArticleGroupId, null, false, 1);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    retval = fillArticleGroupFromCursor(cursor);
                }
                // The finally block still closes the cursor after this return.
                return retval;
            }
            else {
                Logger.e("Cursor ist null!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Logger.e("Fehler beim Abrufen der Artikelgruppe!");
        return null;

    }

    /**
     * Methode zum Abrufen der ArticleGroups einer ArticleArea, wenn _bLoadArticleGroupsWithoutArticleArea TRUE ist,
     * so werden auch alle Gruppen geladen, die keiner Area zugewiesen sind
     *
     * @param _lArticleAreaId                    ID der AreaGruppe, die geladen werden sollen
     * @param _bLoadArticleGroupsWithoutArticleArea TRUE, wenn Gruppen geladen werden sollen, die keiner Area zugewiesen sind
     * @return Liste der Gruppen, die den uebergebenen Kriterien entsprechen und Artikel enthalten, ansonsten null
     */
    public ArrayList<ArticleGroup> getArticleGroups(long _lArticleAreaId, boolean _bLoadArticleGroupsWithoutArticleArea) {
        // Returns only groups that at least one article points to, through the IN subquery. The
        // result is null rather than an empty list when nothing matches or the query fails.
        Logger.enter();
        Cursor cursor = null;
        ArrayList<ArticleGroup> alArticleGroups = null;
        open();
        String strWhere;
        if (_bLoadArticleGroupsWithoutArticleArea) {
            // Area id 0 means the group has no area. For example, area 5 with the flag set gives:
            // WHERE (articleareaid=5 OR articleareaid=0) AND _id IN (SELECT articlegroupid FROM
            // articles).
            strWhere = "WHERE (articleareaid=" + _lArticleAreaId + " OR articleareaid=0) AND _id IN (SELECT articlegroupid FROM " + ARTICLE_TABLE + ")";
        } else {
            strWhere = "WHERE articleareaid=" + _lArticleAreaId + " AND _id IN (SELECT articlegroupid FROM " + ARTICLE_TABLE + ")";
        }
        try {
            // Sorted by sortid with the ascending flag set; the limit of 0 is the one used by
            // every list query in this class.
            cursor = getDataset(ARTICLEGROUP_TABLE, "*", strWhere, "sortid", true, 0);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // The list is created only once a first row exists, which is why an empty
                    // result comes back as null.
                    alArticleGroups = new ArrayList<ArticleGroup>();
                    do {
                        ArticleGroup articleGroup = fillArticleGroupFromCursor(cursor);
                        alArticleGroups.add(articleGroup);
                    } while (cursor.moveToNext());
                }
            } else {
                Logger.e("Fehler beim Abrufen der ArticleGroups!");
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("Fehler beim Abrufen der ArticleGroups!");
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return alArticleGroups;


    }

    /**
     * Methode zum Abrufen aller ArticleAreas und ArticleGroups (ohne AreaId)
     */
    public ArrayList<ArticleGroup> getArticleAreasAndArticleGroupsWithoutArticleArea() {
        // Builds one mixed list. First come the areas that have at least one group with at least
        // one article, then the groups with articleareaid 0 that contain articles. Each part is
        // ordered by sortid.
        Logger.enter();
        Cursor cursor = null;
        ArrayList<ArticleGroup> alArticleGroups = new ArrayList<ArticleGroup>();
        open();
        try {
            // These rows come from the areas table, which has no articleareaid column, so
            // fillArticleGroupFromCursor takes its area branch and marks each entry with area id
            // -1.
            cursor = getDataset(ARTICLEAREA_TABLE, "*", "WHERE _id IN (SELECT articleareaid FROM " + ARTICLEGROUP_TABLE + " " +
                    "WHERE _id IN (SELECT articlegroupid FROM " + ARTICLE_TABLE + "))", "sortid", true, 0);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        ArticleGroup articleGroup = fillArticleGroupFromCursor(cursor);
                        alArticleGroups.add(articleGroup);
                    } while (cursor.moveToNext());
                }
            }
            // Closed here because the variable is reassigned on the next query, and the finally
            // block only closes the last cursor it holds.
            if (cursor != null) {
                cursor.close();
            }
            cursor = getDataset(ARTICLEGROUP_TABLE, "*", "WHERE articleareaid=0 AND _id IN (SELECT articlegroupid FROM " + ARTICLE_TABLE + ")", "sortid", true, 0);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    ArticleGroup articleGroup = fillArticleGroupFromCursor(cursor);
                    alArticleGroups.add(articleGroup);
                } while (cursor.moveToNext());
            }
            // An empty combined list is turned into null, matching getArticleGroups.
            return (alArticleGroups != null && !alArticleGroups.isEmpty()) ? alArticleGroups : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Methode zum Abrufen eines Articles anhand der ArticleId
     *
     * @param _lArticleId Gesuchte Artikel-Id
     * @return Artikel, wenn vorhanden, sonst null
     */
    public Article getArticle(long _lArticleId) {
        Logger.enter();
        // Behaves like getArticleGroup: null when the id is missing or the query fails. Any
        // exception thrown while loading the image or option groups inside fillArticleFromCursor
        // is caught here.
        Article retval = null;
        Cursor cursor = null;
        try {
            open();
            cursor = getDataset(ARTICLE_TABLE, "*", "WHERE _id=" + _lArticleId, null, false, 1);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    retval = fillArticleFromCursor(cursor);
                }
                return retval;
            }
            else {
                Logger.e("Cursor ist null!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Logger.e("Fehler beim Abrufen des Artikels!");
        return null;
    }

    /*
       Methode zum Abrufen aller Artikel einer bestimmten ArticleGroup
    */
    public ArrayList<Article> getArticles(ArticleGroup _articleGroup, int _iLimit) {
        Logger.enter();
        // A null group returns null before the database is opened.
        if (_articleGroup == null) {
            Logger.e("ArticleGroup == null");
            return null;
        }
        Cursor cursor = null;
        ArrayList<Article> alArticles = null;
        // The articles table has no area column, so each loaded article gets its area id from the
        // group passed in.
        long lArticleAreaId = _articleGroup.getArticleAreaId();

        try {
            open();
            // _iLimit is passed straight to getDataset; rows are ordered by the article sortid.
            cursor = getDataset(ARTICLE_TABLE, "*", "WHERE articlegroupid=" + _articleGroup.getId(), "sortid", true, _iLimit);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    // As in getArticleGroups, the list exists only when at least one row matched;
                    // otherwise null is returned.
                    alArticles = new ArrayList<Article>();
                    do {
                        Article article = fillArticleFromCursor(cursor);
                        article.setArticleAreaId(lArticleAreaId);
                        alArticles.add(article);
                    } while (cursor.moveToNext());
                }
                return alArticles;
            } else {
                Logger.e("Fehler beim Abrufen der Article!");
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("Fehler beim Abrufen der Article!");
            return null;
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }

    /*
       Methode zum Hinzufuegen einer ArticleGroup zur DB
    */
    public boolean addArticleGroup(ArticleGroup _articleGroup) {
        Logger.enter();
        boolean result = false;
        // Only four columns are written; lastarticleid is not set by this method.
        ContentValues cvArticleGroup = new ContentValues();
        cvArticleGroup.put("_id", _articleGroup.getId());
        cvArticleGroup.put("articlegroupname", _articleGroup.getName());
        cvArticleGroup.put("sortid", _articleGroup.getSortId());
        cvArticleGroup.put("articleareaid", _articleGroup.getArticleAreaId());

        open();


        if (null != database && database.isOpen() &&
                -1 != database.insertWithOnConflict(ARTICLEGROUP_TABLE, null, cvArticleGroup, SQLiteDatabase.CONFLICT_REPLACE)) {
            result = true;
        }
        else {
            Logger.e("Fehler beim Hinzufuegen der Articlegroup!");
        }
        return result;
    }

    /**
     * Missing JSON keys fall back to 0 for the numbers and null for the name. A getLong or
     * getString that cannot convert a value throws JSONException, which is logged and yields
     * false.
     */
    public boolean addArticleArea(JSONObject _jsonArticleArea) {
        ContentValues cv = new ContentValues();
        open();
        try {
            long lId = 0, lSortId = 0, lImageId = 0;
            String strName = null;
            if (_jsonArticleArea.has("ID")) {
                lId = _jsonArticleArea.getLong("ID");
            }
            cv.put("_id", lId);

            if (_jsonArticleArea.has("Name")) {
                strName = _jsonArticleArea.getString("Name");
            }
            cv.put("name", strName);

            if (_jsonArticleArea.has("SortID")) {
                lSortId = _jsonArticleArea.getLong("SortID");
            }
            cv.put("sortid", lSortId);

            if (_jsonArticleArea.has("ImageID")) {
                lImageId = _jsonArticleArea.getLong("ImageID");
            }
            cv.put("imageid", lImageId);

            // Areas whose ID is missing or not positive are never written and the method returns
            // false. For example, a JSON object without an ID key keeps lId at 0 and skips the
            // insert.
            if (lId > 0) {
                if (null != database && database.isOpen() &&
                        -1 != database.insertWithOnConflict(ARTICLEAREA_TABLE, null, cv, SQLiteDatabase.CONFLICT_REPLACE)) {
                    return true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger.e("Fehler beim Hinzufuegen der ArticleArea!");

        return false;

    }

    /**
     * Serves two tables. Rows that have an articleareaid column are groups. Rows without it are
     * areas: they fill the name and areaImageId and set the area id to -1 so callers can tell them
     * apart. A closed cursor yields an empty ArticleGroup.
     */
    private ArticleGroup fillArticleGroupFromCursor(Cursor _cursor) {
        ArticleGroup artgrou = new ArticleGroup();
        if (!_cursor.isClosed()) {
            if (_cursor.getColumnIndex("articleareaid") != -1) {
                artgrou.setId(_cursor.getLong(_cursor.getColumnIndex("_id")));
                artgrou.setName(_cursor.getString(_cursor.getColumnIndex("articlegroupname")));
                // sortid is read with getInt here but written as a long by addArticleGroup.
                artgrou.setSortId(_cursor.getInt(_cursor.getColumnIndex("sortid")));
                artgrou.setLastArticleId(_cursor.getLong(_cursor.getColumnIndex("lastarticleid")));
                artgrou.setArticleAreaId(_cursor.getLong(_cursor.getColumnIndex("articleareaid")));
            } else {
                artgrou.setId(_cursor.getLong(_cursor.getColumnIndex("_id")));
                artgrou.setName(_cursor.getString(_cursor.getColumnIndex("name")));
                artgrou.setAreaImageId(_cursor.getLong(_cursor.getColumnIndex("imageid")));
                artgrou.setArticleAreaId(-1);
            }

        }
        return artgrou;
    }

    /**
     * Each column is read only if present, so it works on the joined cursor from
     * fillArticleFromCursor, where _id comes from the option group table because the link table
     * has no _id. The cursor must sit on a valid row.
     */
    private ArticleOptionGroup fillArticleOptionGroupFromCursor(Cursor _cursor) {
        ArticleOptionGroup artgrouop = new ArticleOptionGroup();
        int iCursorColumnIndex = _cursor.getColumnIndex("_id");
        if (iCursorColumnIndex != -1) {
            artgrouop.setArticleOptionGroupId(_cursor.getInt(iCursorColumnIndex));
        }
        iCursorColumnIndex = _cursor.getColumnIndex("articleoptiongroupname");
        if (iCursorColumnIndex != -1) {
            artgrouop.setArticleOptionGroupName(_cursor.getString(iCursorColumnIndex));
        }
        iCursorColumnIndex = _cursor.getColumnIndex("optiontype");
        if (iCursorColumnIndex != -1) {
            // Maps the stored ordinal back to the enum; the value must lie within
            // OptionGroupType.values().
            artgrouop.setOptionGroupType(ArticleOptionGroup.OptionGroupType.values()[_cursor.getInt(iCursorColumnIndex)]);
        }
        iCursorColumnIndex = _cursor.getColumnIndex("mandatoryflag");
        if (iCursorColumnIndex != -1) {
            artgrouop.setMandatoryFlag(_cursor.getInt(iCursorColumnIndex) > 0);
        }
        // Runs a separate options query for every group, so loading an article with n option
        // groups costs n extra queries.
        artgrouop.setOptions(fillArticleOptionsFromCursor(artgrouop));
        return artgrouop;
    }

    /**
     * Never returns null: with no group, no rows or a swallowed exception it returns the options
     * collected so far, possibly none.
     */
    private ArrayList<ArticleOption> fillArticleOptionsFromCursor(ArticleOptionGroup _optionGroup) {
        ArrayList<ArticleOption> retval = new ArrayList<ArticleOption>();
        if (_optionGroup != null) {
            Cursor optionCursor = null;
            try {
                optionCursor = getDataset(OPTION_TABLE, "*", "WHERE articleoptiongroupid=" + _optionGroup.getArticleOptionGroupId(), null, false, 0);
                if (optionCursor != null && optionCursor.moveToFirst()) {
                    int iNumberOfOptions = optionCursor.getCount();
                    do {
                        int iPosition = optionCursor.getPosition();
                        ArticleOption articleOption = new ArticleOption(optionCursor);
                        articleOption.setArticleOptionGroup(_optionGroup);

                        // Sets a list background by position. With 3 options, positions 0, 1 and 2
                        // get bg_top, bg_middle and bg_bottom; with 2 they get bg_top and
                        // bg_bottom; a single option gets bg_full.
                        if (iNumberOfOptions > 1) {
                            if (iPosition == 0) {
                                articleOption.setListViewBackgroundId(R.drawable.bg_top);
                            } else if (iPosition == iNumberOfOptions - 1) {
                                articleOption.setListViewBackgroundId(R.drawable.bg_bottom);
                            } else {
                                articleOption.setListViewBackgroundId(R.drawable.bg_middle);
                            }
                        } else {
                            articleOption.setListViewBackgroundId(R.drawable.bg_full);
                        }
                        retval.add(articleOption);

                    } while (optionCursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                if (null != optionCursor) {
                    optionCursor.close();
                }
            }
        }
        return retval;
    }

    /**
     * Every column is optional, so partial projections such as the "_id, imageid" query in
     * fillArticleWithImageCursor still produce an Article. The cursor must sit on a valid row.
     */
    private Article fillArticleFromCursor(Cursor _cursor) {
        Article art = new Article();
        int iCursorColumnIndex = _cursor.getColumnIndex("_id");
        if (iCursorColumnIndex != -1) {
            art.setArticleId(_cursor.getLong(iCursorColumnIndex));
        }
        iCursorColumnIndex = _cursor.getColumnIndex("pricebrutto");
        if (iCursorColumnIndex != -1) {
            art.setPriceBrutto(_cursor.getInt(iCursorColumnIndex));
        }
        iCursorColumnIndex = _cursor.getColumnIndex("articlename");
        if (iCursorColumnIndex != -1) {
            art.setArticleName(_cursor.getString(iCursorColumnIndex));
        }
        iCursorColumnIndex = _cursor.getColumnIndex("description");
        if (iCursorColumnIndex != -1) {
            art.setDescription(_cursor.getString(iCursorColumnIndex));
        }
        iCursorColumnIndex = _cursor.getColumnIndex("articlegroupid");
        if (iCursorColumnIndex != -1) {
            art.setArticleGroupId(_cursor.getLong(iCursorColumnIndex));
        }
        iCursorColumnIndex = _cursor.getColumnIndex("imageid");
        if (iCursorColumnIndex != -1) {
            art.setImageId(_cursor.getLong(iCursorColumnIndex));
            // Each article with an imageid column triggers its own image query; getImage returns
            // null when no image row has that id.
            art.setImage(getImage(art.getImageId()));
        }

        iCursorColumnIndex = _cursor.getColumnIndex("sortid");
        if (iCursorColumnIndex != -1) {
            art.setSortId(_cursor.getLong(iCursorColumnIndex));
        }

        iCursorColumnIndex = _cursor.getColumnIndex("tables");
        if (iCursorColumnIndex != -1) {
            art.setTables(_cursor.getString(iCursorColumnIndex));
        }

        iCursorColumnIndex = _cursor.getColumnIndex("_id");
        if (iCursorColumnIndex != -1) {

            Cursor optionCursor = null;
            try {
                // The join condition is passed in the where slot and begins with On instead of
                // WHERE. It links the article id to the link table and the link's group id to
                // optiongroups._id.
                optionCursor = getDataset(OPTIONGROUP_TABLE + " Inner Join " + ARTICLE_OPTIONGROUP_TABLE, "*", "On articleid==" + art.getArticleId() + " and articleoptiongroupid=_id", null, false, 0);
                // The option group list is set only when at least one linked group exists.
                if (optionCursor != null && optionCursor.moveToFirst()) {
                    art.setArticleOptionGroups(new ArrayList<ArticleOptionGroup>());

                    do {
                        art.getArticleOptionGroups().add(fillArticleOptionGroupFromCursor(optionCursor));
                    } while (optionCursor.moveToNext());
                }
            } finally {
                if (null != optionCursor) {
                    optionCursor.close();
                }
            }

        }

        return art;
    }

    public ArticleImage getImage(long _lImageId) {
        Logger.enter();
        ArticleImage retval = null;
        Cursor cursor = null;
        open();
        try {
            // Returns null when no row has this id or the query fails; callers store that null as
            // the article's image.
            cursor = getDataset(IMAGE_TABLE, "*", "WHERE _id=" + _lImageId, null, false, 1);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    retval = fillArticleImageFromCursor(cursor);

                }
            }
            else {
                Logger.e("Cursor ist null!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("Fehler beim Abrufen des Bildes!");
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return retval;
    }

    /**
     * Loads the first article of group _lID by sortid, limit 1. Only _id and imageid are
     * projected, so name, price and the other fields stay unset. Returns null when the group has
     * no articles or an error occurs.
     */
    public Article fillArticleWithImageCursor(long _lID) {
        open();
        Article art = null;
        Cursor cursor = null;
        Cursor optionCursor = null;
        Cursor optionGroupIdCursor = null;
        try {
            if (null != database) {
                // A closed database is reopened through the base class before querying.
                if (!database.isOpen()) {
                    super.open();
                }

                if (database.isOpen()) {
                    cursor = getDataset(ARTICLE_TABLE, "_id, imageid", "WHERE articlegroupid=" + _lID, "sortid", true, 1);
                    if (cursor != null && cursor.moveToFirst()) {

                        art = fillArticleFromCursor(cursor);
                        // The image is set again from the id that fillArticleFromCursor just read.
                        art.setImage(getImage(art.getImageId()));

                        int iCursorColumnIndex = cursor.getColumnIndex("_id");
                        if (iCursorColumnIndex != -1) {

                            // Reads the linked option groups through an IN subquery on the link
                            // table and replaces any list that fillArticleFromCursor already set.
                            optionGroupIdCursor = getDataset(OPTIONGROUP_TABLE, "*", "WHERE _id IN (SELECT articleoptiongroupid FROM " + ARTICLE_OPTIONGROUP_TABLE + " WHERE articleid=" + art.getArticleId() + ")", null, false, 0);
                            if (optionGroupIdCursor != null && optionGroupIdCursor.moveToFirst()) {
                                art.setArticleOptionGroups(new ArrayList<ArticleOptionGroup>());

                                do {
                                    art.getArticleOptionGroups().add(fillArticleOptionGroupFromCursor(optionGroupIdCursor));
                                } while (optionGroupIdCursor.moveToNext());
                                optionGroupIdCursor.close();
                            }

                        }


                    }
                }

            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            // Every cursor is closed here whether the method returns normally or through the
            // catch.
            if (null != cursor) {
                cursor.close();
            }
            if (null != optionCursor) {
                optionCursor.close();
            }
            if (optionGroupIdCursor != null) {
                optionGroupIdCursor.close();
            }
        }
        return art;
    }

    private ArticleImage fillArticleImageFromCursor(Cursor _cursor) {
        ArticleImage artIm = new ArticleImage();
        // All four image columns are looked up without checking for -1, so the cursor must come
        // from a full select on the images table.
        artIm.setImageId(_cursor.getInt(_cursor.getColumnIndex("_id")));
        artIm.setServerImagePath(_cursor.getString(_cursor.getColumnIndex("serverimagepath")));
        artIm.setTimeStamp(_cursor.getInt(_cursor.getColumnIndex("timestamp")));
        // Any stored value above 0 counts as downloaded.
        artIm.setDownloaded(_cursor.getInt(_cursor.getColumnIndex("downloaded")) > 0);


        return artIm;
    }

    @Override
    public int getCount(String articleTable, String _strSelect, String _strWhereString, int iLimit) {

        // Opens the database before delegating, like del.
        open();
        return super.getCount(articleTable, _strSelect, _strWhereString, iLimit);
    }

    /**
     * Builds an Article that has no database row: only the image id and the image looked up for it
     * are set, and the image is null if no such row exists.
     */
    public Article fillArticleWithImageID(long areaImageId) {

        Article art = new Article();

        art.setImage(getImage(areaImageId));
        art.setImageId(areaImageId);

        return art;

    }

}
