/*
 * Keeps the app's local SQLite data: user and author profiles with health readings, consultations
 * with their messages and attached documents, article categories and tags, and articles with their
 * authors' expertise. It also caches copies of articles for the home list, search results, full
 * text, comments and favorites. All methods share the static db connection, which openDB, or a
 * method that calls getWritableDatabase itself, must set before the others run. Writing an article
 * through insertIntoArticles spreads it over the article, article_category, profiles, author,
 * expertise, author_expertise and homeArticle tables, and the like, comment and favorite methods
 * then keep article and homeArticle in step. onCreate builds the schema on first open, and
 * onUpgrade brings version 1 or 2 files up to version 3.
 */
package com.cysatro.on_sho.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.cysatro.on_sho.G;
import com.cysatro.on_sho.R;
import com.cysatro.on_sho.classes.ArticleTo;
import com.cysatro.on_sho.classes.AuthorTo;
import com.cysatro.on_sho.classes.Category;
import com.cysatro.on_sho.classes.CategoryTo;
import com.cysatro.on_sho.classes.CustomHomeTo;
import com.cysatro.on_sho.classes.Document;
import com.cysatro.on_sho.classes.EditProfileTo;
import com.cysatro.on_sho.classes.FavoriteTo;
import com.cysatro.on_sho.classes.FullArticleStruct;
import com.cysatro.on_sho.classes.HomeTo;
import com.cysatro.on_sho.classes.MedicalSpinerTo;
import com.cysatro.on_sho.classes.MoshavereDialogTo;
import com.cysatro.on_sho.classes.MoshavereTo;
import com.cysatro.on_sho.classes.Profile;
import com.cysatro.on_sho.classes.SexAndAgeTo;
import com.cysatro.on_sho.classes.SpecialitySection;
import com.cysatro.on_sho.classes.StructComment;
import com.cysatro.on_sho.classes.TagOfCat;
import com.cysatro.on_sho.classes.BloodPressure;
import com.cysatro.on_sho.classes.BloodSuger;
import com.cysatro.on_sho.classes.Weight;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One helper over the database file named by DATABASE_NAME. getInstance hands out a shared
 * instance, but every query runs against the static db field rather than a handle opened per call,
 * so all instances, and the static deleteSearchContent, work on the same connection.
 */
public class DataBaseHandler extends SQLiteOpenHelper {
	/**
	 * Shared by every instance. It is null until openDB runs or a method that assigns
	 * getWritableDatabase runs, such as selectId, getArticleById or insertIntoHome. Methods that
	 * use db without assigning it first therefore need one of those calls to have happened
	 * earlier.
	 */
	private static SQLiteDatabase db;

	/**
	 * SQLiteOpenHelper compares this with the version stored in the file and calls onUpgrade with
	 * the stored value as oldVersion. onUpgrade handles only moves from 1 or 2 to 3, so raising
	 * this number needs a matching new branch there.
	 */
	private static final int DATABASE_VERSION = 3;

	// Database Name
	private static final String DATABASE_NAME = "On_sho_db";

	// Table Names
	private static final String TABLE_ARTICLE_CATEGORY = "article_category";
	private static final String TABLE_ARTICLE = "article";
	/**
	 * Tags attached to single articles, written by insertIntoFullArticleDescription and read by
	 * getTagsOf; category tags live in tagOfCats instead.
	 */
	private static final String TABLE_TAG_OF_ARTICLES = "tagOfArticles";
	private static final String TABLE_PROFILES = "profiles";
	private static final String TABLE_USER = "user";
	private static final String TABLE_SPECIALITY_SECTION = "speciality_section";
	private static final String TABLE_CONSULTATION = "consultation";
	private static final String TABLE_CONSULTATION_DIALOG = "consultation_dialog";
	private static final String TABLE_DOCUMENT = "document";
	private static final String TABLE_CATEGORY = "category";
	private static final String TABLE_TAG_OF_CAT = "tagOfCats";
	/**
	 * Created by CREATE_USER_CATEGORY with a profile id and a category id per row, despite the
	 * table name user_tag.
	 */
	private static final String TABLE_USER_CATEGORY = "user_tag";
	private static final String TABLE_AUTHOR = "author";
	private static final String TABLE_EXPERTISE = "expertise";
	private static final String TABLE_AUTHOR_EXPERTISE = "author_expertise";
	/**
	 * A flattened copy of each article with its author's name, family, icon, expertise and
	 * category name stored as text. insertCustomHome rebuilds a row whenever insertIntoArticles
	 * runs, and getHome reads the table for the home list.
	 */
	private static final String TABLE_HOME_ARTICLE = "homeArticle";
	/**
	 * The same flattened shape as homeArticle, filled row by row by fillSearchTable and emptied as
	 * a whole by deleteSearchContent.
	 */
	private static final String TABLE_SEARCH = "search_result";
	/**
	 * Holds the parts of an article's full text, several rows per article id, each with a string
	 * and a screenShot value.
	 */
	private static final String TABLE_FULL_ARTICLE = "fullArticle";
	/**
	 * Snapshots of favorited articles, keyed by article id, so favorites can still be listed from
	 * their own copy of the text and author fields.
	 */
	private static final String TABLE_FAVORITE = "favorite";
	private static final String TABLE_COMMENTS = "comments";

	/*
	 * HOME_ARTICLE and SEARCH table - column names
	 */
	private static final String HOME_ID = "id";
	/**
	 * Several of these names equal KEY_ constants (title, content, icon, date, family and
	 * expertise), so the code mixes HOME_ and KEY_ names for the same columns of homeArticle and
	 * search_result.
	 */
	private static final String HOME_TITLE = "title";
	private static final String HOME_CONTENT = "content";
	private static final String HOME_ICON = "icon";
	private static final String HOME_IMAGE = "image";
	private static final String HOME_DATE = "date";
	private static final String HOME_AUTHOR_ID = "authorId";
	private static final String HOME_BOTTOM_TITLE = "BottomTitle";
	/**
	 * Holds the author's first name in home and search rows; the last name goes in family.
	 */
	private static final String HOME_PROFILE_NAME = "profileName";
	private static final String HOME_FAMILY = "family";
	/**
	 * insertCustomHome writes the same fixed literal into this column for every row.
	 */
	private static final String HOME_TYPE = "type";
	/**
	 * getHome and getCustomHomeToOf read this column, but insertCustomHome does not write it, so
	 * rows written through this class keep it null.
	 */
	private static final String HOME_GROUP_ORDER_ID = "groupOrderID";
	private static final String HOME_EXPERTISE = "expertise";
	private static final String HOME_LIKE_COUNT = "likeCount";
	/**
	 * Text flag in the article and homeArticle tables. It defaults to '-1'; setMyLikeFor stores 1,
	 * unsetMyLikeFrom stores -1, and updateMyLikeFor stores whatever int it is given.
	 */
	private static final String HOME_MY_LIKE = "myLike";
	private static final String HOME_COMMENT_COUNT = "commentCount";
	/**
	 * Read into CustomHomeTo by getHome, getSearchResult and the single-row readers; no method in
	 * this class writes it.
	 */
	private static final String HOME_IS_PAYED = "isPayed";
	private static final String HOME_HAS_VIDEO = "hasVideo";

	/**
	 * Column names of the comments table. Because id is AUTOINCREMENT, a higher id means a later
	 * insert, which getLastCommentOf, getSentComment and getCommentsOf rely on to put the newest
	 * comment first.
	 */
	private static final String COM_ID = "id";
	private static final String COM_SENDER = "sender";
	private static final String COM_TEXT = "text";
	private static final String COM_DATE = "date";
	private static final String COM_ARTICLE_ID = "articleId";

	/**
	 * Same text as COM_ARTICLE_ID. One article owns many fullArticle rows, and deletes and lookups
	 * of its parts go through this column.
	 */
	private static final String FULL_ARTICLE_ID = "articleId";
	/**
	 * The id column of fullArticle. It is not a primary key and the insert in
	 * insertIntoFullArticleDescription does not set it, so it stays null; getFullArticleOf reads
	 * it through HOME_ID, which is the same name.
	 */
	private static final String FULL_ID = "id";
	private static final String FULL_STRING = "string";
	private static final String FULL_SCREEN_SHOT = "screenShot";

	/*
	 * CATEGORY, USER_CATEGORY, and ARTICLE_CATEGORY table - column names
	 */

	private static final String KEY_CATEGORY_NAME = "categoryName";
	/**
	 * Holds the icon value copied from Category.getIcon; getCategoryIconOf reads it back for an
	 * article through its category link.
	 */
	private static final String KEY_CATEGORY_ICON = "categoryIcon";
	/**
	 * The same text as HOME_EXPERTISE, so fillSearchTable and insertCustomHome write through this
	 * name into the flattened tables.
	 */
	private static final String KEY_EXPERTISE = "expertise";
	/*
	 * TAG_OF_CAT table - column names
	 */

	private static final String KEY_FK_CATEGORY_ID = "fk_categoryId";
	private static final String KEY_TAG_NAME = "tagName";

	/*
	 * USER table - column names
	 */

	private static final String KEY_USERNAME = "username";
	/**
	 * Used by the user table, which only setEmail writes, and by the profiles table, which
	 * addProfile and updateProfile write.
	 */
	private static final String KEY_EMAIL = "email";
	private static final String KEY_PASSWORD = "password";

	/*
	 * DOCUMENT table - column names
	 */
	private static final String KEY_FILE_NAME = "fileName";
	private static final String KEY_FILE_TYPE = "fileType";
	private static final String KEY_FILE_EXCHANGED = "fileExchanged";
	/**
	 * Listed here but used by the profiles table, where addProfile and updateProfile store the
	 * phone number.
	 */
	private static final String KEY_MOBILE = "mobile";

	/*
	 * CONSULTATION table - column names
	 */
	private static final String KEY_IS_FINISHED = "isFinished";
	private static final String KEY_IS_PRIVATE = "isPrivate";
	/**
	 * Joins a consultation to speciality_section. getConsultation returns only consultations whose
	 * section id has a row there.
	 */
	private static final String KEY_FK_MEDICAL_SECTION_ID = "fk_medicalSectionId";
	/*
	 * CONSULTATION dialog table - column names
	 */
	private static final String KEY_FK_CONSULTATION_ID = "fk_consultationId";
	/**
	 * Zero or a missing document means no attachment. getConsultationDialog turns such a value
	 * into a null Document through getDocumentInfo.
	 */
	private static final String KEY_FK_DOCUMENT_ID = "fk_documentId";
	/**
	 * Declared in speciality_section, but addSpecialitySection and updateSpecialitySection leave
	 * it unset.
	 */
	private static final String KEY_WAITING_TIME = "waitingTime";

	/*
	 * SPECILITY table - column names
	 */
	private static final String KEY_SPECIALITY_SECTION_NAME = "specialitySectionName";
	/*
	 * CONSULTATION MESSAGES table - column names
	 */
	private static final String KEY_CONSULTATION_TEXT = "consultationText";
	private static final String KEY_FK_AUTHOR_ID = "fk_authorId";
	private static final String KEY_FK_EXPERTISE_ID = "fk_expertiseId";
	/**
	 * Stored as text. getConsultation counts messages whose value compares equal to 0 as the other
	 * side's replies, and the column is NOT NULL, so every dialog insert must supply it.
	 */
	private static final String KEY_IS_QUESTION = "isQuestion";

	private static final String KEY_IS_READ = "isRead";
	/**
	 * Declared in consultation_dialog but not written by any insert here.
	 */
	private static final String KEY_IS_DELETED = "isDeleted";
	private static final String KEY_DATE = "date";
	/*
	 * PROFILE table - column names
	 */
	private static final String KEY_NAME = "name";

	private static final String KEY_FAMILY = "family";
	/**
	 * Used in the document table. updateDocument writes "1" here when the Document carries no
	 * value.
	 */
	private static final String KEY_LAST_UPDATE = "lastUpdate";

	/**
	 * Set to 1 by setUnreadedValue and to 0 by setReadedValue. onUpgrade adds the column to
	 * version-1 files, which were created without it.
	 */
	private static final String KEY_CONSULTATION_UNREADED = "unReaded";

	/*
	 * ARTICLE,AUTHOR table - column names
	 */
	private static final String KEY_IS_FEED = "isFeed";
	/**
	 * Holds the author's profile id. getArticles, getArticleById and getArticleByCategoryId pass
	 * it to getAuthorInfo, and getArticleOfAuthor filters on it.
	 */
	private static final String KEY_FK_USER_ID = "fk_userId";
	private static final String KEY_FK_PROFILE_ID = "fk_profileId";
	private static final String KEY_CREATED_DATE = "createDate";
	private static final String KEY_ARTICLE_TEXT = "articleText";
	private static final String KEY_FK_ARTICLE_ID = "fk_articleId";
	/**
	 * Text '1' or '0' in article and homeArticle. The table named by TABLE_FAVORITE holds the
	 * matching snapshot rows.
	 */
	private static final String KEY_FAVORITE = "favorite";

	// Common column names
	private static final String KEY_ID = "id";
	private static final String KEY_IMAGE_URL = "imageUrl";
	private static final String KEY_TITLE = "title";
	private static final String KEY_CONTENT = "content";
	private static final String KEY_ICON = "icon";
	private static final String KEY_PROVIDER = "provider";

	/**
	 * Has no primary key, so keeping one set of parts per article depends on deleting them before
	 * inserting, as insertIntoFullArticleDescription and deleteCustomHome do.
	 */
	private static final String CREATE_FULL_ARTICLE_TABLE = "CREATE TABLE fullArticle("
			+ "id text,string text,screenShot text,articleId text)";

	/**
	 * AUTOINCREMENT gives each comment a strictly increasing id. insertIntoComments never supplies
	 * one, so insert order decides which comment counts as newest.
	 */
	private static final String CREATE_COMMENTS_TABLE = "CREATE TABLE comments("
			+ "id INTEGER PRIMARY KEY AUTOINCREMENT,sender text,text text,date text,articleId text)";

	/**
	 * age defaults to '0' and sex to 'x'; getHealthValues and getAgeAndSex treat those values as
	 * not filled in. isDefault = 1 marks the row that setSexAndAge, insertImageUrl and
	 * updateImageUrl change, since they select by that flag rather than by id.
	 */
	String CREATE_PROFILES_TABLE = "CREATE TABLE " + TABLE_PROFILES + "("
			+ KEY_ID + " INTEGER PRIMARY KEY," + KEY_USERNAME + " TEXT,"
			+ KEY_MOBILE + " TEXT," + KEY_PASSWORD + " TEXT," + KEY_NAME
			+ " TEXT," + KEY_FAMILY + " TEXT," + KEY_IMAGE_URL + " TEXT,"
			+ KEY_EMAIL + " TEXT," + "height TEXT, bloodType TEXT, age TEXT DEFAULT '0',"
			+ " sex TEXT DEFAULT 'x', weight TEXT, isDefault INTEGER DEFAULT 0" + ")";

	// weight and blood sugar entries: id, profile id, date, value (read by position)
	String CREATE_WEIGHT_TABLE = "CREATE TABLE weight(id INTEGER PRIMARY KEY, fk_profileId INTEGER, date TEXT, weight REAL)";
	/**
	 * Values are kept as text, not numbers, and getAllBloodSugers returns them as strings.
	 */
	String CREATE_BLOOD_SUGER_TABLE = "CREATE TABLE blood_suger(id INTEGER PRIMARY KEY, fk_profileId INTEGER, date TEXT, value TEXT)";
	/**
	 * Systolic and diastolic readings are kept as two separate text columns, up and down, read
	 * back by position in getAllBloodPressures.
	 */
	String CREATE_BLOOD_PRESSURE_TABLE = "CREATE TABLE blood_pressure(id INTEGER PRIMARY KEY, fk_profileId INTEGER, date TEXT, up TEXT, down TEXT)";

	/**
	 * Only setEmail writes this table, with insert or replace keyed on the profile id, so it holds
	 * at most one row per profile.
	 */
	String CREATE_USER_TABLE = "CREATE TABLE " + TABLE_USER + "(" + KEY_ID
			+ " INTEGER PRIMARY KEY ," + KEY_USERNAME + " TEXT," + KEY_EMAIL
			+ " TEXT," + KEY_PASSWORD + " TEXT" + ")";

	/**
	 * getAllDocuments reads this table by position, so the column order here (id, fileName,
	 * fileType, fileExchanged, lastUpdate, date, provider, fk_profileId) must not change without
	 * changing those reads.
	 */
	String CREATE_DOCUMENT_TABLE = "CREATE TABLE " + TABLE_DOCUMENT + "("
			+ KEY_ID + " INTEGER PRIMARY KEY ," + KEY_FILE_NAME + " TEXT,"
			+ KEY_FILE_TYPE + " TEXT," + KEY_FILE_EXCHANGED + " TEXT,"
			+ KEY_LAST_UPDATE + " TEXT," + KEY_DATE + " TEXT," + KEY_PROVIDER
			+ " TEXT," + KEY_FK_PROFILE_ID + " INTEGER )";

	/**
	 * One row per consultation. Its messages live in consultation_dialog, linked through
	 * fk_consultationId.
	 */
	String CREATE_CONSULATION_TABLE = "CREATE TABLE " + TABLE_CONSULTATION
			+ "(" + KEY_ID + " INTEGER PRIMARY KEY," + KEY_FK_PROFILE_ID + " INTEGER,"
			+ KEY_FK_MEDICAL_SECTION_ID + " INTEGER," + KEY_IS_FINISHED
			+ " TEXT," + KEY_IS_PRIVATE + " TEXT," + KEY_CREATED_DATE
			+ " TEXT," + KEY_CONSULTATION_UNREADED + " TEXT )";

	/**
	 * isQuestion is NOT NULL. SQLiteDatabase.insert reports a failed row by returning -1 rather
	 * than throwing, so a dialog built without that value is not stored and the caller is not
	 * told.
	 */
	String CREATE_CONSULATION_DIALOG_TABLE = "CREATE TABLE "
			+ TABLE_CONSULTATION_DIALOG + "(" + KEY_ID
			+ " INTEGER PRIMARY KEY ," + KEY_FK_CONSULTATION_ID
			+ " INTEGER," + KEY_CONSULTATION_TEXT + " TEXT," + KEY_FK_DOCUMENT_ID
			+ " INTEGER," + KEY_FK_AUTHOR_ID + " INTEGER," + KEY_DATE
			+ " TEXT," + KEY_IS_DELETED + " TEXT," + KEY_IS_QUESTION
			+ " TEXT NOT NULL," + KEY_IS_READ + " TEXT" + ")";

	String CREATE_MEDICAL_SECTION_TABLE = "CREATE TABLE "
			+ TABLE_SPECIALITY_SECTION + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
			+ KEY_SPECIALITY_SECTION_NAME + " TEXT," + KEY_WAITING_TIME
			+ " TEXT" + ")";

	String CREATE_CATEGORY_TABLE = "CREATE TABLE " + TABLE_CATEGORY + "("
			+ KEY_ID + " INTEGER PRIMARY KEY," + KEY_CATEGORY_NAME
			+ " TEXT," + KEY_CATEGORY_ICON + " TEXT" + ")";

	/**
	 * id is not unique here, so the same tag id may appear under several categories.
	 * updateCategory keeps a category's tags current by deleting all of them and inserting the new
	 * list.
	 */
	String CREATE_TAG_OF_CATS_TABLE = "CREATE TABLE " + TABLE_TAG_OF_CAT + "("
			+ KEY_ID + " INTEGER ," + KEY_TAG_NAME + " TEXT,"
			+ KEY_FK_CATEGORY_ID + " INTEGER " + ")";

	/**
	 * insertIntoArticles keeps one link per article, updating the category of an existing link
	 * instead of adding a second one.
	 */
	String CREATE_ARTICLE_CATEGORY_TABLE = "CREATE TABLE "
			+ TABLE_ARTICLE_CATEGORY + "(" + KEY_ID + " INTEGER PRIMARY KEY ,"
			+ KEY_FK_CATEGORY_ID + " INTEGER," + KEY_FK_ARTICLE_ID
			+ " INTEGER" + ")";

	/**
	 * Neither column is a key. insertIntoFullArticleDescription treats the pair of id and
	 * fk_articleId as the identity of a tag when it decides between update and insert.
	 */
	String CREATE_ARTICLE_TAG_TABLE = "CREATE TABLE " + TABLE_TAG_OF_ARTICLES
			+ "(" + KEY_ID + " INTEGER ," + KEY_TAG_NAME + " TEXT,"
			+ KEY_FK_ARTICLE_ID + " INTEGER" + ")";

	/**
	 * id is TEXT without a key. Comparisons such as id=5 still match the stored '5' because SQLite
	 * applies the column's text affinity to the bare number. getArticles reads this table by
	 * position, so new columns must go after the existing ones.
	 */
	String CREATE_ARTICLE_TABLE = "CREATE TABLE " + TABLE_ARTICLE + "("
			+ KEY_ID + " TEXT ," + KEY_TITLE + " TEXT," + KEY_ARTICLE_TEXT
			+ " TEXT," + KEY_IMAGE_URL + " TEXT," + KEY_DATE + " TEXT,"
			+ KEY_FK_USER_ID + " INTEGER," + KEY_FK_PROFILE_ID + " INTEGER, "
			+ KEY_IS_FEED + " INTEGER, " + "myLike TEXT default '-1', " + "likeCount INTEGER default 0, " + "commentCount INTEGER default 0 , " + "favorite TEXT default '0', "+ "hasVideo TEXT default '0'" +")";
	/**
	 * View for the feed: articles with isFeed = 1 joined to their author profile, unioned with one
	 * row per profile labelled with a fixed title. The union's second select lists four columns
	 * against the first's many; SQLite creates the view but rejects reading it, as a compound
	 * select's sides must match in column count. Nothing reads the view.
	 */
	String createHomePageFeedsView = "create  view  HomePageFeeds "
			+ "as select article."
			+ KEY_ID
			+ "  as id "
			+ ",article.title as title"
			+ ",article.articleText as content "
			+ ",article.imageUrl as image"
			+ ",article.date"
			+ ", (select category.categoryName from "
			+ TABLE_CATEGORY
			+ ", "
			+ TABLE_ARTICLE_CATEGORY
			+ " where category.id = article_category.fk_categoryId and article_category.fk_articleId = article.id) as BottomTitle"
			+ ",profiles."
			+ KEY_NAME
			+ " as profileName"
			+ ",profiles."
			+ KEY_FAMILY
			+ ", 'khandani' as type  , '1' as groupOrderID , "
			+ "(SELECT "
			+ TABLE_EXPERTISE
			+ "."
			+ KEY_NAME
			+ " FROM "
			+ TABLE_EXPERTISE
			+ " WHERE("
			+ TABLE_EXPERTISE
			+ "."
			+ KEY_ID
			+ " = (SELECT "
			+ TABLE_AUTHOR_EXPERTISE
			+ "."
			+ KEY_FK_EXPERTISE_ID
			+ " FROM "
			+ TABLE_AUTHOR_EXPERTISE
			+ " WHERE "
			+ TABLE_AUTHOR_EXPERTISE
			+ "."
			+ KEY_FK_AUTHOR_ID
			+ " = (SELECT "
			+ TABLE_AUTHOR
			+ "."
			+ KEY_ID
			+ " FROM "
			+ TABLE_AUTHOR
			+ " WHERE "
			+ TABLE_AUTHOR
			+ "."
			+ KEY_FK_PROFILE_ID + " = " + TABLE_PROFILES + "." + KEY_ID + "))))"
			+ " AS " + KEY_EXPERTISE + " " + " from " + TABLE_ARTICLE + ","
			+ TABLE_PROFILES + ", " + TABLE_EXPERTISE + ", " + TABLE_AUTHOR
			+ ", " + TABLE_AUTHOR_EXPERTISE + "   where " + TABLE_ARTICLE + "."
			+ KEY_FK_USER_ID + " = " + TABLE_PROFILES + "." + KEY_ID + " and "
			+ TABLE_ARTICLE + "." + KEY_IS_FEED + " = 1 "

			+ "union  select 'پیام مشاور' , "
			+ TABLE_PROFILES
			+ "." + KEY_NAME
			+ " , "
			+ TABLE_PROFILES
			+ "."
			+ KEY_FAMILY
			+ ", (SELECT "
			+ TABLE_EXPERTISE
			+ "."
			+ KEY_NAME
			+ " FROM "
			+ TABLE_EXPERTISE
			+ " WHERE("
			+ TABLE_EXPERTISE
			+ "."
			+ KEY_ID
			+ " = (SELECT "
			+ TABLE_AUTHOR_EXPERTISE
			+ "."
			+ KEY_FK_EXPERTISE_ID
			+ " FROM "
			+ TABLE_AUTHOR_EXPERTISE
			+ " WHERE "
			+ TABLE_AUTHOR_EXPERTISE
			+ "."
			+ KEY_FK_AUTHOR_ID
			+ " = (SELECT "
			+ TABLE_AUTHOR
			+ "."
			+ KEY_ID
			+ " FROM "
			+ TABLE_AUTHOR
			+ " WHERE "
			+ TABLE_AUTHOR
			+ "."
			+ KEY_FK_PROFILE_ID + " = " + TABLE_PROFILES + "." + KEY_ID + "))))"
			+ " AS " + KEY_EXPERTISE + " " + " from " + TABLE_PROFILES + ", "
			+ TABLE_EXPERTISE + ", " + TABLE_AUTHOR + ", "
			+ TABLE_AUTHOR_EXPERTISE + " ";

	/**
	 * No method in this class reads or writes this table; it is only created and dropped.
	 */
	String CREATE_USER_CATEGORY = "CREATE TABLE "
			+ TABLE_USER_CATEGORY + "(" + KEY_ID + " INTEGER PRIMARY KEY , "
			+ KEY_FK_PROFILE_ID + " INTEGER, " + KEY_FK_CATEGORY_ID
			+ " INTEGER)";

	/**
	 * Maps a profile id to an author row id. INTEGER PRIMARY KEY makes SQLite assign the id, so
	 * queries that need the author's id look it up by fk_profileId.
	 */
	String CREATE_AUTHOR_TABLE = "CREATE TABLE " + TABLE_AUTHOR
			+ " ( " + KEY_ID + " INTEGER PRIMARY KEY , "
			+ KEY_FK_PROFILE_ID + " INTEGER )";

	/**
	 * Expertise names get ids from AUTOINCREMENT. insertIntoArticles looks a name up before
	 * inserting it, but insertIntoConsultation inserts without looking, so one name can appear
	 * under more than one id.
	 */
	String CREATE_EXPERTISE = "CREATE TABLE " + TABLE_EXPERTISE
			+ " ( " + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ KEY_NAME + " TEXT)";

	/**
	 * Links an author row id to an expertise id. getAuthorInfo follows profile, then author, then
	 * this table, then expertise to fetch one expertise name.
	 */
	String CREATE_AUTHOR_EXPERTISE_TABLE = "CREATE TABLE "
			+ TABLE_AUTHOR_EXPERTISE + " ( " + KEY_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_FK_AUTHOR_ID
			+ " INTEGER," + KEY_FK_EXPERTISE_ID + " INTEGER)";

	/**
	 * Copies the article and author text at the time of favoriting, so a favorite can be shown
	 * even after the article row is gone. insertIntoHome refreshes the copy when the same article
	 * arrives again.
	 */
	String CREATE_TABLE_FAVORITE = "CREATE TABLE " + TABLE_FAVORITE
			+ " ( " + KEY_ID + " INTEGER PRIMARY KEY, " + KEY_TITLE
			+ " TEXT, " + KEY_CONTENT + " TEXT, " + KEY_IMAGE_URL + " TEXT, "
			+ KEY_DATE + " TEXT, " + KEY_NAME + " TEXT, " + KEY_FAMILY
			+ " TEXT, " + KEY_ICON + " TEXT, " + KEY_EXPERTISE + " TEXT)";

	/**
	 * id is text with no key. insertCustomHome deletes by id before inserting, which keeps one row
	 * per article.
	 */
	private static final String CREATE_HOME_ARTICLE_TABLE = "CREATE TABLE "
			+ TABLE_HOME_ARTICLE + "(" + HOME_ID + " text," + HOME_TITLE
			+ " text," + HOME_CONTENT + " text," + HOME_ICON + " text,"
			+ HOME_IMAGE + " text," + HOME_DATE + " text," + HOME_AUTHOR_ID
			+ " text," + HOME_BOTTOM_TITLE + " text," + HOME_PROFILE_NAME
			+ " text," + HOME_FAMILY + " text," + HOME_TYPE + " text,"
			+ HOME_GROUP_ORDER_ID + " text," + HOME_EXPERTISE + " text, "

			+ "favorite text default '0'," + "likeCount INTEGER default 0, "
			+ "myLike text default '-1', "
			+ "commentCount INTEGER default 0, "
			+ "isPayed text,"
			+ "hasVideo text default '0'" +")";

	/**
	 * The column order differs from homeArticle, with BottomTitle before authorId and no
	 * groupOrderID column. All readers look columns up by name, so the order does not affect them.
	 */
	private static final String CREATE_TABLE_SEARCH = "CREATE TABLE "
			+ TABLE_SEARCH + "(" + HOME_ID + " text," + HOME_TITLE + " text,"
			+ HOME_CONTENT + " text," + HOME_ICON + " text," + HOME_IMAGE
			+ " text," + HOME_DATE + " text,"
			+ HOME_BOTTOM_TITLE + " text," + HOME_AUTHOR_ID
			+ " text,"
			+ HOME_PROFILE_NAME + " text," + HOME_FAMILY + " text," + HOME_TYPE
			+ " text," + HOME_EXPERTISE + " text, "
			+ "favorite text default '0'," + "likeCount INTEGER default 0, "
			+ "myLike text default '-1', "
			+ "commentCount INTEGER default 0, "
			+ "hasVideo text default '0', "
			+ "isPayed text default '0' "
			+ ")";

	/**
	 * Set on the first getInstance call and never cleared, so it lives as long as the process.
	 */
	private static DataBaseHandler mDataBaseHandler;
	private static int counter = 0;

	/**
	 * The Context of the first call builds the instance; later calls return that instance and
	 * ignore their argument. synchronized keeps two threads from building two instances on first
	 * use.
	 */
	public static synchronized DataBaseHandler getInstance(Context context) {
		if (mDataBaseHandler != null) {
			return mDataBaseHandler;
		}
		mDataBaseHandler = new DataBaseHandler(context);
		return mDataBaseHandler;
	}

	/**
	 * Must run before any method that reads db without assigning it. The first getWritableDatabase
	 * call creates or upgrades the file through onCreate or onUpgrade, and later calls return the
	 * same open connection.
	 */
	public void openDB() {
		db = getWritableDatabase();
	}

	/**
	 * Leaves the database open. It only lowers counter when counter is exactly 1.
	 */
	public void closeDB() {
		if (counter == 1) {
			counter--;
		}
	}

	/**
	 * Public, so code can also build instances directly. Such instances still share the static db
	 * field with the singleton.
	 */
	public DataBaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	// Creating Tables
	@Override
	public void onCreate(SQLiteDatabase db) {

		db.execSQL(CREATE_PROFILES_TABLE);
		Log.i("TAG", "CREATE_PROFILES_TABLE");
		db.execSQL(CREATE_WEIGHT_TABLE);
		db.execSQL(CREATE_BLOOD_SUGER_TABLE);
		db.execSQL(CREATE_BLOOD_PRESSURE_TABLE);

		db.execSQL(CREATE_ARTICLE_TABLE);
		Log.i("TAG", "CREATE_ARTICLE_TABLE");

		db.execSQL(CREATE_ARTICLE_CATEGORY_TABLE);
		Log.i("TAG", "CREATE_ARTICLE_TAG_TABLE");

		db.execSQL(CREATE_ARTICLE_TAG_TABLE);
		Log.i("TAG", "CREATE_ARTICLE_TAG_TABLE");

		db.execSQL(CREATE_USER_TABLE);
		Log.i("TAG", "CREATE_USER_TABLE");

		db.execSQL(CREATE_MEDICAL_SECTION_TABLE);
		Log.i("TAG", "CREATE_MEDICAL_SECTION_TABLE");

		db.execSQL(CREATE_CONSULATION_DIALOG_TABLE);
		Log.i("TAG", "CREATE_CONSULATION_DIALOG_TABLE");

		db.execSQL(CREATE_CONSULATION_TABLE);
		Log.i("TAG", "CREATE_CONSULATION_TABLE");

		db.execSQL(CREATE_DOCUMENT_TABLE);
		Log.i("TAG", "CREATE_DOCUMENT_TABLE");

		db.execSQL(CREATE_CATEGORY_TABLE);
		Log.i("TAG", "CREATE_CATEGORY_TABLE");

		db.execSQL(CREATE_TAG_OF_CATS_TABLE);
		Log.i("TAG", "CREATE_TAG_OF_CATS_TABLE");

		db.execSQL(CREATE_USER_CATEGORY);
		Log.i("TAG", "CREATE_USER_CATEGORY");

		db.execSQL(CREATE_AUTHOR_TABLE);
		Log.i("TAG", "CREATE_AUTHOR_TABELE");

		db.execSQL(CREATE_EXPERTISE);
		Log.i("TAG", "CREATE_EXPERTISE");

		db.execSQL(CREATE_AUTHOR_EXPERTISE_TABLE);
		Log.i("TAG", "CREATE_AUTHOR_EXPERTISE_TABLE");

		db.execSQL(CREATE_HOME_ARTICLE_TABLE);
		Log.i("TAG", "CREATE_HOME_ARTICLE_TABLE");

		db.execSQL(CREATE_TABLE_SEARCH);
		Log.i("TAG", "CREATE_TABLE_SEARCH");

		db.execSQL(CREATE_FULL_ARTICLE_TABLE);
		Log.i("TAG", "CREATE_FULL_ARTICLE_TABLE");

		db.execSQL(CREATE_TABLE_FAVORITE);
		Log.i("TAG", "CREATE_TABLE_FAVORITE");

		db.execSQL(CREATE_COMMENTS_TABLE);
		Log.i("TAG", "CREATE_COMMENTS_TABLE");

		// Creates the HomePageFeeds view from the string described above.
		db.execSQL(createHomePageFeedsView);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A version-1 file has no unReaded column, so it is added first; version-2 files already
		// have it, and adding it twice would fail.
		if(oldVersion == 1 && newVersion ==3){
			db.execSQL("ALTER TABLE " + TABLE_CONSULTATION + " ADD COLUMN "
	    	          + KEY_CONSULTATION_UNREADED + " TEXT ");

			db.execSQL(CREATE_TABLE_FAVORITE);
			Log.i("TAG", "CREATE_TABLE_FAVORITE");

			// ALTER ... DEFAULT '0' gives existing rows '0', matching what a fresh
			// CREATE_ARTICLE_TABLE produces.
			db.execSQL("ALTER TABLE " + TABLE_ARTICLE + " ADD COLUMN "
	    	          + "favorite" + " TEXT DEFAULT '0'" );

			db.execSQL("ALTER TABLE " + TABLE_HOME_ARTICLE + " ADD COLUMN "
	    	          + "favorite" + " TEXT DEFAULT '0'" );
		}else if (oldVersion == 2 && newVersion == 3){
			db.execSQL(CREATE_TABLE_FAVORITE);
			Log.i("TAG", "CREATE_TABLE_FAVORITE");

			db.execSQL("ALTER TABLE " + TABLE_ARTICLE + " ADD COLUMN "
	    	          + "favorite" + " TEXT DEFAULT '0'" );

			db.execSQL("ALTER TABLE " + TABLE_HOME_ARTICLE + " ADD COLUMN "
	    	          + "favorite" + " TEXT DEFAULT '0'" );
		}
	}

	/**
	 * Inserts with an explicit id. id is the primary key, so a second profile with the same id
	 * makes db.insert return -1 and leaves the existing row unchanged.
	 */
	public void addProfile(Profile profile) {
		ContentValues values = new ContentValues();
		values.put(KEY_ID, profile.getId()); // ID
		values.put(KEY_MOBILE, profile.getMobile()); // PHONE NUMBER
		values.put(KEY_USERNAME, profile.getUsername()); // USERNAME
		values.put(KEY_PASSWORD, profile.getPassword());
		values.put(KEY_NAME, profile.getName());
		values.put(KEY_FAMILY, profile.getFamily());
		values.put(KEY_EMAIL, profile.getEmail());
		values.put("isDefault", 1); // the signed-in profile; doctors' rows stay 0
		// Inserting Row
		db.insert(TABLE_PROFILES, null, values);
	}

	/**
	 * Adds each profile through addProfile, so every one of them gets isDefault = 1.
	 */
	public void addProfiles(ArrayList<Profile> profiles) {

		for (int i = 0; i < profiles.size(); i++) {
			addProfile(profiles.get(i));
		}
	}

	/**
	 * Updates profiles one by one through updateProfile and does not insert profiles whose id is
	 * missing.
	 */
	public void updateProfiles(ArrayList<Profile> profiles) {

		for (int i = 0; i < profiles.size(); i++) {
			updateProfile(profiles.get(i));
		}
	}

	/**
	 * Writes every column of the document table from the Document object. A duplicate id makes
	 * db.insert return -1 and leaves the existing row unchanged.
	 */
	public void addDocument(Document document) {
		ContentValues values = new ContentValues();
		values.put(KEY_ID, document.getId()); // ID
		values.put(KEY_FILE_NAME, document.getFileName());
		values.put(KEY_FILE_TYPE, document.getFileType());
		values.put(KEY_FILE_EXCHANGED, document.getFileExchanged());
		values.put(KEY_PROVIDER, document.getProvider());
		values.put(KEY_LAST_UPDATE, document.getLastUpdate());
		values.put(KEY_DATE, document.getDate());
		values.put(KEY_FK_PROFILE_ID, document.getFkProfileId());
		// Inserting Row
		db.insert(TABLE_DOCUMENT, null, values);
	}

	/**
	 * Stores only the id and name; waitingTime stays null.
	 */
	public void addSpecialitySection(SpecialitySection specialitySection) {
		ContentValues values = new ContentValues();
		values.put(KEY_ID, specialitySection.getId()); // ID
		values.put(KEY_SPECIALITY_SECTION_NAME,
				specialitySection.getSpecialitySectionName());
		// Inserting Row
		db.insert(TABLE_SPECIALITY_SECTION, null, values);
	}

	/**
	 * Inserts the category, then copies its name into the home row of the article linked to it,
	 * then inserts its tags. Only the first link the query returns is used, so other articles in
	 * the same category keep their old BottomTitle until insertCustomHome rewrites them.
	 */
	public void addCategory(Category category) {
		ContentValues values = new ContentValues();
		values.put(KEY_ID, category.getId()); // ID
		values.put(KEY_CATEGORY_NAME, category.getCategoryName());
		values.put(KEY_CATEGORY_ICON, category.getIcon());
		// Inserting Row

		db.insert(TABLE_CATEGORY, null, values);

		Cursor c = null;
		try {
			c = db.rawQuery("select fk_articleId from "
					+ TABLE_ARTICLE_CATEGORY + " where " + KEY_FK_CATEGORY_ID
					+ "=" + category.getId(), null);
			if (c.moveToFirst()) {
				// fk_articleId is read as an int and written back as a string to match the text id
				// of homeArticle.
				int articleId = c.getInt(c.getColumnIndex(KEY_FK_ARTICLE_ID));
				ContentValues homeValues = new ContentValues();
				homeValues.put(HOME_BOTTOM_TITLE, category.getCategoryName());
				db.update(TABLE_HOME_ARTICLE, homeValues, KEY_ID + "=?",
						new String[] { String.valueOf(articleId) });
			}
		} finally {
			if (c != null)
				c.close();
		}

		// getTags must not return null. Each tag keeps the category id it carries, unlike
		// updateCategory, which forces the tag to the category being updated.
		ArrayList<TagOfCat> tags = category.getTags();
		for (int i = 0; i < tags.size(); i++) {
			ContentValues tagValues = new ContentValues();
			TagOfCat tag = tags.get(i);
			tagValues.put(KEY_ID, tag.getId());
			tagValues.put(KEY_TAG_NAME, tag.getTagName());
			tagValues.put(KEY_FK_CATEGORY_ID, tag.getCategoryId());
			db.insert(TABLE_TAG_OF_CAT, null, tagValues);
		}

	}

	public void updateAge(int id, int age) {

		// age is concatenated as a number and id unquoted; both are ints, so the text stays well
		// formed.
		String query = "update " + TABLE_PROFILES + " set age = '" + age
				+ "'" + " where " + KEY_ID + " = " + id;

		db.execSQL(query);
	}

	public void updateGender(int id, String gender) {

		// id is an int, so joining it into the text cannot break the statement. The gender is
		// bound as a parameter, and String.valueOf turns a null gender into the text "null" rather
		// than SQL NULL.
		String query = "update " + TABLE_PROFILES + " set sex = ?"
				+ " where " + KEY_ID + " = " + id;

		db.execSQL(query, new Object[] { String.valueOf(gender) });
	}

	public void updateNameFamily(int id, String name, String family) {

		// Both values go through String.valueOf, so a null name or family is stored as the
		// four-letter text "null".
		String query = "update " + TABLE_PROFILES + " set " + KEY_NAME + " = ?, "
				+ KEY_FAMILY + " = ?" + " where "
				+ KEY_ID + " = " + id;

		db.execSQL(query, new Object[] { String.valueOf(name), String.valueOf(family) });
	}

	public void updateBloodGroup(int id, String value) {

		// The blood type is stored as text exactly as given, after String.valueOf.
		String query = "update " + TABLE_PROFILES + " set bloodType = ?"
				+ " where " + KEY_ID + " = " + id;

		db.execSQL(query, new Object[] { String.valueOf(value) });
	}

	public void updateHeight(int id, String value) {

		// Height is stored as text in the profiles table; no unit is added.
		String query = "update " + TABLE_PROFILES + " set height = ?"
				+ " where " + KEY_ID + " = " + id;

		db.execSQL(query, new Object[] { String.valueOf(value) });
	}

	public void updateWeight(int id, String value) {

		// Unlike the other update methods, the id is also bound as a parameter. Only the profile's
		// current weight changes; addWeight adds a dated history row instead.
		String query = "update " + TABLE_PROFILES + " set weight = ?"
				+ " where " + KEY_ID + " = ?";

		db.execSQL(query, new Object[] { String.valueOf(value), id });
	}

	// dated readings of a profile, listed by getAllweights, getAllBloodSugers and getAllBloodPressures
	public void addWeight(int profileId, String weight) {
		// datetime('now', 'localtime') stores device local time as "YYYY-MM-DD HH:MM:SS", which
		// sorts correctly as text.
		db.execSQL("insert into weight (fk_profileId, date, weight) values (?, datetime('now', 'localtime'), ?)",
				new Object[] { profileId, weight });
	}

	public void addBloodSuger(int profileId, String value) {
		// Same pattern as addWeight: the profile id and the reading are bound, and the date comes
		// from SQLite.
		db.execSQL("insert into blood_suger (fk_profileId, date, value) values (?, datetime('now', 'localtime'), ?)",
				new Object[] { profileId, value });
	}

	public void addBloodPressure(int profileId, String up, String down) {
		// The two readings go into separate columns in the order up, then down.
		db.execSQL("insert into blood_pressure (fk_profileId, date, up, down) values (?, datetime('now', 'localtime'), ?, ?)",
				new Object[] { profileId, up, down });
	}

	/**
	 * The profile's stored height, weight, blood type, age and sex, in this order; "?" for each one
	 * not given (age '0' and sex 'x' are the columns' defaults).
	 */
	public String[] getHealthValues(int id) {
		// Five placeholders, one per selected column and in the same order, so value i comes from
		// column i.
		String[] values = { "?", "?", "?", "?", "?" };
		// nullif turns the default values into NULL, so the loop leaves "?" for them. For example,
		// height "180", weight NULL, bloodType "", age '0' and sex "m" give {"180", "?", "?", "?",
		// "m"}.
		Cursor cursor = db.rawQuery("select height, weight, bloodType, nullif(age, '0'), nullif(sex, 'x') from "
				+ TABLE_PROFILES + " where " + KEY_ID + " = ?", new String[] { String.valueOf(id) });
		try {
			if (cursor.moveToFirst()) {
				for (int i = 0; i < values.length; i++) {
					if (cursor.getString(i) != null && !cursor.getString(i).equals(""))
						values[i] = cursor.getString(i);
				}
			}
		} finally {
			cursor.close();
		}
		return values;
	}

	/**
	 * Returns null when no profile has the id. Only the seven identity columns are read, by
	 * position, in the order they are selected.
	 */
	public Profile getProfile(int id) {
		long startTime = (new Date()).getTime();
		Log.i("START", "getProfile:" + (new Date()).getTime());
		String selectQuery = "select   " + KEY_ID + " , "
				+ KEY_MOBILE + " , " + KEY_USERNAME + " , "
				+ KEY_PASSWORD + " , " + KEY_NAME + ", " + KEY_FAMILY + ", "
				+ KEY_EMAIL
				+ " from " + TABLE_PROFILES + " "
				+ " where " + TABLE_PROFILES + "." + KEY_ID + " = "
				+ "'" + id + "'";

		Cursor cursor = null;
		try {
			cursor = db.rawQuery(selectQuery, null);
			// rawQuery returns a cursor even when nothing matches, so in practice the count test
			// is what produces the null result.
			if (cursor == null || cursor.getCount() <= 0) {
				return null;
			}
			cursor.moveToFirst();

			Profile profile = new Profile(cursor.getInt(0),
					cursor.getString(1),
					cursor.getString(2), cursor.getString(3),
					cursor.getString(4), cursor.getString(5),
					cursor.getString(6));
			Log.i("START", "getProfile:" + ((new Date()).getTime() - startTime));
			return profile;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

	}

	/**
	 * Matches by username, not by profile id, so every profile row with that username contributes
	 * its readings. With no ORDER BY, the list comes in the order SQLite returns the rows.
	 */
	public List<Weight> getAllweights(String username) {
		List<Weight> weightList = new ArrayList<Weight>();

		String selectQuery = "SELECT weight.* " + "FROM  "
				+ "weight," + TABLE_PROFILES + " " + "WHERE "
				+ TABLE_PROFILES + "." + KEY_ID + " = weight.fk_profileId "
				+ " and " + TABLE_PROFILES + ".username = ?";

		Cursor cursor = null;
		try {
			cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(username) });
			if (cursor.moveToFirst()) {
				do {
					Weight weight = new Weight();
					// Positions follow CREATE_WEIGHT_TABLE: id, fk_profileId, date, weight. The
					// REAL weight is read with getFloat.
					weight.setId(cursor.getInt(0));
					weight.setFkProfileId(cursor.getInt(1));
					weight.setDate(cursor.getString(2));
					weight.setWeight(cursor.getFloat(3));
					weightList.add(weight);
				} while (cursor.moveToNext());
			}

			return weightList;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * moveToNext on a fresh cursor moves from before the first row, so the loop visits every row
	 * and an empty result gives an empty list.
	 */
	public List<BloodSuger> getAllBloodSugers(String username) {
		List<BloodSuger> list = new ArrayList<BloodSuger>();
		Cursor cursor = db.rawQuery("SELECT blood_suger.* FROM blood_suger, " + TABLE_PROFILES + " WHERE "
				+ TABLE_PROFILES + "." + KEY_ID + " = blood_suger.fk_profileId and " + TABLE_PROFILES + ".username = ?",
				new String[] { String.valueOf(username) });
		try {
			while (cursor.moveToNext()) {
				// Positions follow CREATE_BLOOD_SUGER_TABLE: id, fk_profileId, date, value.
				list.add(new BloodSuger(cursor.getInt(0), cursor.getInt(1), cursor.getString(2), cursor.getString(3)));
			}
			return list;
		} finally {
			cursor.close();
		}
	}

	public List<BloodPressure> getAllBloodPressures(String username) {
		List<BloodPressure> list = new ArrayList<BloodPressure>();
		Cursor cursor = db.rawQuery("SELECT blood_pressure.* FROM blood_pressure, " + TABLE_PROFILES + " WHERE "
				+ TABLE_PROFILES + "." + KEY_ID + " = blood_pressure.fk_profileId and " + TABLE_PROFILES + ".username = ?",
				new String[] { String.valueOf(username) });
		try {
			while (cursor.moveToNext()) {
				// Positions follow CREATE_BLOOD_PRESSURE_TABLE: id, fk_profileId, date, up, down.
				list.add(new BloodPressure(cursor.getInt(0), cursor.getInt(1), cursor.getString(2), cursor.getString(3),
						cursor.getString(4)));
			}
			return list;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Joins documents to profiles by fk_profileId and filters on username. Rows are read by
	 * position from document.*, so they depend on the column order in CREATE_DOCUMENT_TABLE.
	 */
	public ArrayList<Document> getAllDocuments(String username) {
		ArrayList<Document> documentsList = new ArrayList<Document>();

		String selectQuery = "SELECT " + TABLE_DOCUMENT + ".* " + "FROM  "
				+ TABLE_DOCUMENT + "," + TABLE_PROFILES + " " + "WHERE "
				+ TABLE_PROFILES + "." + KEY_ID + " = " + TABLE_DOCUMENT + ".fk_profileId "
				+ " and " + TABLE_PROFILES + ".username = ?";

		Cursor cursor = null;

		try {
			cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(username) });
			// newest first
			if (cursor.moveToLast()) {
				do {
					Document document = new Document();

					document.setId(cursor.getInt(0));
					document.setFileName(cursor.getString(1));
					// Position 3 is fileExchanged. fileType at 2 and lastUpdate at 4 are not
					// copied into the Document.
					document.setFileExchanged(cursor.getString(3));

					document.setDate(cursor.getString(5));
					document.setProvider(cursor.getString(6));
					document.setFkProfileId(cursor.getInt(7));

					documentsList.add(document);
				} while (cursor.moveToPrevious());
			}
			return documentsList;

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Returns the number of rows changed: 0 when no profile has the id, in which case nothing is
	 * inserted.
	 */
	public int updateProfile(Profile profile) {

		ContentValues values = new ContentValues();
		values.put(KEY_MOBILE, profile.getMobile()); // PHONE NUMBER
		values.put(KEY_USERNAME, profile.getUsername()); // USERNAME
		values.put(KEY_PASSWORD, profile.getPassword());
		values.put(KEY_NAME, profile.getName());
		values.put(KEY_FAMILY, profile.getFamily());
		values.put(KEY_EMAIL, profile.getEmail());

		// updating row

		return db.update(TABLE_PROFILES, values, KEY_ID + " = ?",
				new String[] { String.valueOf(profile.getId()) });
	}

	/**
	 * Returns 0 when the section id is absent; it does not insert.
	 */
	public int updateSpecialitySection(SpecialitySection specialitySection) {

		ContentValues values = new ContentValues();
		values.put(KEY_SPECIALITY_SECTION_NAME,
				specialitySection.getSpecialitySectionName());

		// updating row
		return db.update(TABLE_SPECIALITY_SECTION, values, KEY_ID + " = ?",
				new String[] { String.valueOf(specialitySection.getId()) });
	}

	/**
	 * Renames the category, then replaces all its tags. The tags are deleted and reinserted even
	 * when no category row matched, and the return value counts only category rows.
	 */
	public int updateCategory(Category category) {

		ContentValues values = new ContentValues();
		values.put(KEY_CATEGORY_NAME, category.getCategoryName());
		values.put(KEY_CATEGORY_ICON, category.getIcon());

		// Reopens a writable handle when the shared one is read-only. This still requires db to be
		// set already, since isReadOnly is called on it.
		if(db.isReadOnly())
			db = getWritableDatabase();
		int updatedRows = db.update(TABLE_CATEGORY, values, KEY_ID + " = ?",
				new String[] { String.valueOf(category.getId()) });
		// Removing every old tag first makes the loop below the complete new tag list, with no
		// leftovers from an earlier list.
		db.delete(TABLE_TAG_OF_CAT, KEY_FK_CATEGORY_ID + "=" + category.getId(),
				null);
		ArrayList<TagOfCat> tags = category.getTags();
		for (int i = 0; i < tags.size(); i++) {
			ContentValues tagValues = new ContentValues();
			TagOfCat tag = tags.get(i);
			tagValues.put(KEY_ID, tag.getId());
			tagValues.put(KEY_TAG_NAME, tag.getTagName());
			tagValues.put(KEY_FK_CATEGORY_ID, category.getId());
			db.insert(TABLE_TAG_OF_CAT, null, tagValues);
		}
		return updatedRows;
	}

	/**
	 * Rewrites the document row, without fileExchanged, so that column keeps its stored value. The
	 * row is only updated, never inserted.
	 */
	public void updateDocument(Document document) {

		ContentValues values = new ContentValues();
		values.put(KEY_ID, document.getId()); // ID
		values.put(KEY_FILE_NAME, document.getFileName());
		values.put(KEY_FILE_TYPE, document.getFileType());
		// A null lastUpdate is stored as "1" instead of clearing the column.
		if (document.getLastUpdate() == null)
			values.put(KEY_LAST_UPDATE, "1");
		else
			values.put(KEY_LAST_UPDATE, document.getLastUpdate());
		values.put(KEY_DATE, document.getDate());
		values.put(KEY_PROVIDER, document.getProvider());
		values.put(KEY_FK_PROFILE_ID, document.getFkProfileId());

		Log.i("TAGDB", "KEY_ID ==> " + document.getId() + ", "
				+ "KEY_FILE_NAME ==> " + document.getFileName() + ", "
				+ "KEY_FILE_TYPE ==> " + document.getFileType() + ", "
				+ "KEY_LAST_UPDATE ==> " + document.getLastUpdate() + ", "
				+ "KEY_DATE ==> " + document.getDate() + ", "
				+ "KEY_PROVIDER ==> " + document.getProvider() + ", "
				+ "KEY_FK_PROFILE_ID ==> " + document.getFkProfileId());

		db.update(TABLE_DOCUMENT, values, KEY_ID + " = ?",
				new String[] { String.valueOf(document.getId()) });
	}

	/**
	 * Returns column 2 of the row with the highest id in the given table, or null when the table
	 * is empty. Which field that is depends on the table's CREATE order. LIMIT 1 makes the loop
	 * run at most once.
	 */
	public String getLastUpdate(String tableName) {

		String selectQuery = "SELECT  * FROM " + tableName + " ORDER BY "
				+ KEY_ID + " DESC LIMIT 1";

		String lastUpdate = null;

		Cursor cursor = null;

		try {
			cursor = db.rawQuery(selectQuery, null);
			if (cursor.moveToFirst()) {
				do {
					lastUpdate = cursor.getString(2);
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return lastUpdate;
	}

	/**
	 * Creates a consultation and its first message together, both with the same date. The two
	 * inserts are separate: if the consultation id already exists, the message is still inserted.
	 */
	public void insertConsultation(int messageId, int profileId, int sectionId,
			int docId, String is_private, String date, int consultationId,
			String question, String is_question) {
		ContentValues consultationValues = new ContentValues();
		ContentValues dialogValues = new ContentValues();
		consultationValues.put(KEY_ID, consultationId);
		consultationValues.put(KEY_FK_PROFILE_ID, profileId);
		consultationValues.put(KEY_FK_MEDICAL_SECTION_ID, sectionId);
		consultationValues.put(KEY_IS_PRIVATE, is_private);
		consultationValues.put(KEY_CREATED_DATE, date);
		dialogValues.put(KEY_ID, messageId);
		dialogValues.put(KEY_FK_CONSULTATION_ID, consultationId);
		dialogValues.put(KEY_CONSULTATION_TEXT, question);
		dialogValues.put(KEY_IS_QUESTION, is_question);
		dialogValues.put(KEY_DATE, date);
		dialogValues.put(KEY_FK_DOCUMENT_ID, docId);

		db.insert(TABLE_CONSULTATION, null, consultationValues);
		db.insert(TABLE_CONSULTATION_DIALOG, null, dialogValues);
	}

	/**
	 * Stores each consultation through insertIntoConsultation, which skips consultations and
	 * messages already present.
	 */
	public void insertConsultationsList(ArrayList<MoshavereTo> consultations) {
		for (int i = 0; i < consultations.size(); i++) {
			insertIntoConsultation(consultations.get(i));
		}
	}

	/**
	 * Merges a consultation from the server. It inserts the consultation if its id is new, then
	 * each message with a new id, along with the message's document and author profile when those
	 * are missing locally.
	 */
	public void insertIntoConsultation(MoshavereTo moshavereTo) {

		ContentValues moshavereValues = new ContentValues();
		ContentValues authorValues = new ContentValues();
		ContentValues documentValues = new ContentValues();
		// selectId also assigns db from getWritableDatabase, so this method works even if openDB
		// was not called.
		if (!selectId(TABLE_CONSULTATION, moshavereTo.getId())) {
			moshavereValues.put(KEY_ID, moshavereTo.getId());
			moshavereValues.put(KEY_FK_MEDICAL_SECTION_ID,
					moshavereTo.getMedical_section_id());
			moshavereValues.put(KEY_FK_PROFILE_ID, moshavereTo.getProfileId());

			moshavereValues.put(KEY_CREATED_DATE, moshavereTo.getDate());

			db.insert(TABLE_CONSULTATION, null, moshavereValues);
		}

		for (int j = 0; j < moshavereTo.getDialogTos().size(); j++) {
			// Messages whose id is already stored are skipped entirely, so their text, document
			// and author are not refreshed.
			if (!selectId(TABLE_CONSULTATION_DIALOG, moshavereTo.getDialogTos()
					.get(j).getId())) {
				ContentValues dialogValues = new ContentValues();
				MoshavereDialogTo dialogTo = moshavereTo.getDialogTos().get(j);

				dialogValues.put(KEY_ID, dialogTo.getId());
				dialogValues.put(KEY_FK_CONSULTATION_ID,
						dialogTo.getConsultation_id());
				dialogValues.put(KEY_CONSULTATION_TEXT, dialogTo.getMessage());
				dialogValues.put(KEY_IS_QUESTION, dialogTo.getIs_question());
				// getDocument must not return null here, unlike insertDialog, which checks for
				// null.
				dialogValues
						.put(KEY_FK_DOCUMENT_ID, dialogTo.getDocument().getId());
				dialogValues.put(KEY_DATE, dialogTo.getDate());

				// Document id 0 means no attachment, so no document row is created for it.
				if (!selectId(TABLE_DOCUMENT, dialogTo.getDocument().getId())
						&& dialogTo.getDocument().getId() != 0) {
					documentValues.put(KEY_ID, dialogTo.getDocument().getId());

					if (!dialogTo.getDocument().getFileName().equals(null)) {
						documentValues.put(KEY_FILE_NAME, dialogTo
								.getDocument().getFileName());
					}

					db.insert(TABLE_DOCUMENT, null, documentValues);
				}
				AuthorTo authorTo = dialogTo.getAuthor();

				// Without an author the message is stored with fk_authorId unset.
				if (authorTo != null) {
					dialogValues.put(KEY_FK_AUTHOR_ID, authorTo.getId());
					// Author data is written only for profiles not yet stored, so an existing
					// author profile is not updated from this message.
					if (!selectId(TABLE_PROFILES, authorTo.getId())) {
						authorValues.put(KEY_ID, authorTo.getId());
						authorValues.put(KEY_NAME, authorTo.getAuthorName());
						authorValues
								.put(KEY_FAMILY, authorTo.getAuthorFamily());
						authorValues.put(KEY_IMAGE_URL, authorTo.getImageUrl());
						db.insert(TABLE_PROFILES, null, authorValues);
						if (!authorTo.getExpertise().equals(null)) {
							try {
								String query1 = "insert into "
										+ TABLE_AUTHOR + " ("
										+ KEY_FK_PROFILE_ID + ") " + "values"
										+ " (" + authorTo.getId() + ")";

								db.execSQL(query1);

								String query2 = "insert into "
										+ TABLE_EXPERTISE + " (" + KEY_NAME
										+ ") " + "values" + " (?)";

								db.execSQL(query2, new Object[] { String.valueOf(authorTo.getExpertise()) });

								// Links the latest author row to the latest expertise row, so it
								// depends on the two inserts just above having succeeded. For
								// example, maximum author id 7 and maximum expertise id 12 give
								// the link (7, 12).
								String query3 = "insert into "
										+ TABLE_AUTHOR_EXPERTISE + " ("
										+ KEY_FK_AUTHOR_ID + ", "
										+ KEY_FK_EXPERTISE_ID + ") "
										+ "values" + " ( "
										+ "(select max(" + TABLE_AUTHOR + "."
										+ KEY_ID + ") from " + TABLE_AUTHOR
										+ "), " + "(select max("
										+ TABLE_EXPERTISE + "." + KEY_ID
										+ ") from " + TABLE_EXPERTISE + "))";

								db.execSQL(query3);
							} catch (Exception e) {
								e.printStackTrace();
							}

						}

					}
				}
				// Runs after fk_authorId is added, so the stored message carries its author.
				db.insert(TABLE_CONSULTATION_DIALOG, null, dialogValues);
			}
		}
	}

	/**
	 * Returns true when at least one row in the table has the id. The table name is joined into
	 * the SQL as given, so callers pass the table constants of this class.
	 */
	public boolean selectId(String tableName, int id) {
		boolean status = false;
		String selectQuery = "select " + tableName + "." + KEY_ID
				+ " from " + tableName + " where " + tableName + "."
				+ KEY_ID + " = " + id;

		// Assigns the shared db as a side effect, which is why callers of selectId need no earlier
		// openDB.
		db = this.getWritableDatabase();

		Cursor cursor = null;

		try {
			cursor = db.rawQuery(selectQuery, null);
			if (cursor.moveToFirst()) {
				do {
					status = true;

				} while (cursor.moveToNext());
			} else {
				status = false;
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return status;
	}

	/**
	 * Takes a category id. Articles are deleted before the links because the article delete finds
	 * its ids through article_category; deleting the links first would leave the subquery with
	 * nothing to match.
	 */
	public void deleteById(int id) {
		String deleteArticleQuery = "delete from " + TABLE_ARTICLE + " where "
				+ TABLE_ARTICLE + "." + KEY_ID + " = (select "
				+ TABLE_ARTICLE_CATEGORY + "." + KEY_FK_ARTICLE_ID + " "
				+ FULL_ARTICLE_ID + " from " + TABLE_ARTICLE_CATEGORY + " where "
				+ TABLE_ARTICLE_CATEGORY + "." + KEY_FK_CATEGORY_ID + "=" + id
				+ ")";

		String deleteLinksQuery = "delete from " + TABLE_ARTICLE_CATEGORY + " where "
				+ TABLE_ARTICLE_CATEGORY + "." + KEY_FK_CATEGORY_ID + " = "
				+ id;

		db.execSQL(deleteArticleQuery);
		db.execSQL(deleteLinksQuery);

	}

	/**
	 * Builds one summary per consultation that has a known speciality section, newest first. The
	 * columns are: consultation id, section name, profile id, the first message by date text,
	 * created date, the count of messages whose isQuestion equals 0, and the unread flag.
	 */
	public ArrayList<MoshavereTo> getConsultation() {
		ArrayList<MoshavereTo> moshavereTos = new ArrayList<MoshavereTo>();

		String selectQuery = "select "
				+ TABLE_CONSULTATION
				+ "."
				+ KEY_ID
				+ ", "
				+ TABLE_SPECIALITY_SECTION
				+ "."
				+ KEY_SPECIALITY_SECTION_NAME
				+ ",  "
				+ TABLE_CONSULTATION
				+ "."
				+ KEY_FK_PROFILE_ID
				+ ","
				+ "(select   "
				+ TABLE_CONSULTATION_DIALOG
				+ "."
				+ KEY_CONSULTATION_TEXT
				+ "  "
				+ " from "
				+ TABLE_CONSULTATION_DIALOG
				+ " "
				+ "where "
				+ TABLE_CONSULTATION
				+ "."
				+ KEY_ID
				+ " = "
				+ TABLE_CONSULTATION_DIALOG
				+ "."
				+ KEY_FK_CONSULTATION_ID
				+ " "
				+ "order by  "
				+ TABLE_CONSULTATION_DIALOG + "." + KEY_DATE
				+ "), "
				+ TABLE_CONSULTATION
				+ "."
				+ KEY_CREATED_DATE
				+ ", "
				+ "(select count("
				+ TABLE_CONSULTATION_DIALOG
				+ "."
				+ KEY_IS_QUESTION
				+ ") from "
				+ TABLE_CONSULTATION_DIALOG
				+ " "
				+ "where "
				+ TABLE_CONSULTATION_DIALOG
				+ "."
				+ KEY_IS_QUESTION
				+ " = 0 and "
				+ TABLE_CONSULTATION
				+ "."
				+ KEY_ID
				+ " = "
				+ TABLE_CONSULTATION_DIALOG
				+ "."
				+ KEY_FK_CONSULTATION_ID
				+ ") "
				+ "as "
				+ "messageCount"
				+ ", "
				+ TABLE_CONSULTATION
				+ "."
				+ KEY_CONSULTATION_UNREADED
				+ " "
				+ "from "
				+ TABLE_CONSULTATION
				+ ", "
				+ TABLE_SPECIALITY_SECTION
				+ " "
				+ "where "
				+ TABLE_SPECIALITY_SECTION
				+ "."
				+ KEY_ID
				+ " =  "
				+ TABLE_CONSULTATION
				+ "."
				+ KEY_FK_MEDICAL_SECTION_ID
				+ " "
				+ "order by "
				+ TABLE_CONSULTATION + "."
				+ KEY_CREATED_DATE + " desc";

		Cursor cursor = null;

		try {
			cursor = db.rawQuery(selectQuery, null);
			// rawQuery returns a cursor rather than null, so in practice the empty case goes
			// through moveToFirst below.
			if (cursor == null)
				return moshavereTos;
			if (cursor.moveToFirst()) {
				do {
					MoshavereTo moshavereTo = new MoshavereTo();
					moshavereTo.setId(cursor.getInt(0));
					moshavereTo.setProfileId(cursor.getInt(2));
					moshavereTo.setMessage(cursor.getString(3));
					moshavereTo.setTitle(cursor.getString(1));
					moshavereTo.setDate(cursor.getString(4));
					moshavereTo.setDoctorMessageCount(cursor.getString(5));
					moshavereTo.setUnReaded(cursor.getString(6));
					moshavereTos.add(moshavereTo);
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return moshavereTos;
	}

	/**
	 * Lists every speciality section as id and name, read by position, for a selection list.
	 */
	public ArrayList<MedicalSpinerTo> getMedicals() {
		ArrayList<MedicalSpinerTo> medicalTos = new ArrayList<MedicalSpinerTo>();

		String selectQuery = "SELECT * FROM " + TABLE_SPECIALITY_SECTION;

		Cursor cursor = null;
		try {
			cursor = db.rawQuery(selectQuery, null);
			if (cursor.moveToFirst()) {
				do {
					MedicalSpinerTo medicalTo = new MedicalSpinerTo();
					medicalTo.setId(cursor.getInt(0));
					medicalTo.setName(cursor.getString(1));
					medicalTos.add(medicalTo);
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return medicalTos;
	}

	/**
	 * Loads the messages of one consultation. Each row then triggers getAuthorInfo and
	 * getDocumentInfo, so n messages can cost up to 2n further queries.
	 */
	public ArrayList<MoshavereDialogTo> getConsultationDialog(int consultationId) {

		ArrayList<MoshavereDialogTo> moshavereTos = new ArrayList<MoshavereDialogTo>();
		// Messages are ordered by dateTime(date), so dates not in a form SQLite parses all sort
		// together.
		String selectQuery = "SELECT "
				+ TABLE_CONSULTATION_DIALOG
				+ "."
				+ KEY_ID
				+ ", "
				+ TABLE_CONSULTATION_DIALOG
				+ "."
				+ KEY_FK_CONSULTATION_ID
				+ " sectionId"
				+ ", "
				+ TABLE_CONSULTATION_DIALOG + "." + KEY_FK_AUTHOR_ID + ", "
				+ TABLE_CONSULTATION_DIALOG + "." + KEY_CONSULTATION_TEXT
				+ ", "
				+ TABLE_CONSULTATION_DIALOG + "." + KEY_FK_DOCUMENT_ID + ", "
				+ TABLE_CONSULTATION_DIALOG + "." + KEY_IS_QUESTION + ", "
				+ TABLE_CONSULTATION_DIALOG + "." + KEY_DATE
				+ " from " + TABLE_CONSULTATION_DIALOG
				+ " where "
				+ TABLE_CONSULTATION_DIALOG
				+ "."
				+ KEY_FK_CONSULTATION_ID
				+ " = "
				+ consultationId
				+ " order by dateTime("
				+ TABLE_CONSULTATION_DIALOG + "." + KEY_DATE + ")";

		Cursor cursor = null;

		try {
			cursor = db.rawQuery(selectQuery, null);
			if (cursor.moveToFirst()) {
				do {
					MoshavereDialogTo moshavereTo = new MoshavereDialogTo();
					moshavereTo.setId(cursor.getInt(0));
					moshavereTo.setConsultation_id(cursor.getInt(1));
					// A NULL author or document column reads as 0 from the cursor, and 0 makes the
					// helpers return null.
					moshavereTo.setAuthor(getAuthorInfo(cursor.getInt(2)));
					moshavereTo.setMessage(cursor.getString(3));
					moshavereTo.setDocument(getDocumentInfo(cursor.getInt(4)));
					moshavereTo.setIs_question(cursor.getString(5));
					moshavereTo.setDate(cursor.getString(6));

					moshavereTos.add(moshavereTo);
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return moshavereTos;
	}

	/**
	 * authorId is a profile id. Returns null for 0, an empty AuthorTo when no profile matches, and
	 * otherwise the profile's name, family and image with the expertise name.
	 */
	public AuthorTo getAuthorInfo(int authorId) {
		AuthorTo to = new AuthorTo();
		if (authorId != 0) {

			// After the concat calls the text reads "SELECT
			// profiles.id,profiles.name,profiles.family,profiles.imageUrl ,(SELECT expertise.name
			// ...". The nested lookup goes profile, then author, then author_expertise, then
			// expertise; a missing link at any step gives a null expertise, and several links give
			// the first one returned.
			String selectQuery = "" + "SELECT ".concat(TABLE_PROFILES)
					+ ".id,".concat(TABLE_PROFILES + ".name,")
					+ TABLE_PROFILES + ".family,".concat(TABLE_PROFILES)
					+ ".imageUrl "
					+ ",(SELECT ".concat(TABLE_EXPERTISE)
					+ ".name FROM ".concat("" + TABLE_EXPERTISE)
					+ " WHERE " + TABLE_EXPERTISE + ".id" + "="
					+ "(SELECT " + TABLE_AUTHOR_EXPERTISE
					+ ".fk_expertiseId FROM " + TABLE_AUTHOR_EXPERTISE
					+ " WHERE " + TABLE_AUTHOR_EXPERTISE
					+ ".fk_authorId" + "=" + "(SELECT " + TABLE_AUTHOR
					+ ".id " + "FROM " + TABLE_AUTHOR + " "

					+ "WHERE " + TABLE_AUTHOR + ".fk_profileId" + "="
					+ authorId + "))) as expertiseName "

					+ "FROM ".concat("" + TABLE_PROFILES)
					+ " WHERE ".concat(TABLE_PROFILES + ".id" + "="
							+ authorId);

			Cursor cursor = null;
			try {
				cursor = db.rawQuery(selectQuery, null);
				if (cursor.moveToFirst()) {

					to.setId(cursor.getInt(0));
					to.setAuthorName(cursor.getString(1));
					to.setAuthorFamily(cursor.getString(2));
					to.setImageUrl(cursor.getString(3));
					to.setExpertise(cursor.getString(4));

				}
			} finally {
				if (cursor != null)
					cursor.close();
			}

		} else {
			to = null;
		}
		return to;
	}

	/**
	 * Returns null for id 0 and an empty Document when no row matches. Eight columns are selected,
	 * but only id and fileName are copied into the result.
	 */
	public Document getDocumentInfo(int documentId) {
		Document to = new Document();
		if (documentId != 0) {

			String selectQuery = "" + "SELECT ".concat(TABLE_DOCUMENT + ".")
					+ KEY_ID
					+ ", ".concat(TABLE_DOCUMENT + ".")
					+ KEY_FK_PROFILE_ID
					+ ", ".concat(TABLE_DOCUMENT + ".")
					+ KEY_FILE_NAME
					+ ", ".concat(TABLE_DOCUMENT + ".")
					+ KEY_FILE_TYPE
					+ ", ".concat(TABLE_DOCUMENT + ".")
					+ KEY_FILE_EXCHANGED
					+ ", ".concat(TABLE_DOCUMENT + ".")
					+ KEY_PROVIDER
					+ ", ".concat(TABLE_DOCUMENT + ".")
					+ KEY_DATE
					+ ", ".concat(TABLE_DOCUMENT + ".")
					+ KEY_LAST_UPDATE
					+ " FROM ".concat("" + TABLE_DOCUMENT)
					+ " WHERE ".concat(TABLE_DOCUMENT + ".")
					+ KEY_ID + " = " + documentId;

			Cursor cursor = null;
			try {
				cursor = db.rawQuery(selectQuery, null);
				if (cursor.moveToFirst()) {

					to.setId(cursor.getInt(0));
					to.setFileName(cursor.getString(2));
				}
			} finally {
				if (cursor != null)
					cursor.close();
			}

		} else {
			to = null;
		}
		return to;
	}

	/**
	 * MAX over an empty table still returns one row holding NULL, which getInt reads as 0, so the
	 * result is 0 when there are no consultations.
	 */
	public int getMaxConsultationId() {

		int id = 0;
		String selectQuery = "SELECT " + "MAX".concat("(" + KEY_ID + ") ")
				+ "FROM ".concat("" + TABLE_CONSULTATION);

		Cursor cursor = null;
		try {
			cursor = db.rawQuery(selectQuery, null);
			if (cursor.moveToFirst()) {
				id = cursor.getInt(0);
			}
		} finally {
			if (cursor != null) {

				cursor.close();
			}
		}

		return id;
	}

	/**
	 * Returns the first name of the profile, or null when no row has the id.
	 */
	public String getProfileName(int id) {
		String result = null;

		String selectQuery = "SELECT ".concat(TABLE_PROFILES + "." + KEY_NAME)
				+ " FROM ".concat("" + TABLE_PROFILES) + " WHERE ".concat(""
						+ TABLE_PROFILES + "." + KEY_ID + " = " + id);
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(selectQuery, null);
			if (cursor.moveToFirst()) {
				result = cursor.getString(0);
			}
		} finally {
			if (cursor != null) {

				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Stores a single message, attaching the document id only when a Document is present.
	 * fk_authorId, isRead and isDeleted are left unset.
	 */
	public void insertDialog(MoshavereDialogTo dialogTo) {
		ContentValues values = new ContentValues();
		values.put(KEY_ID, dialogTo.getId());
		values.put(KEY_FK_CONSULTATION_ID, dialogTo.getConsultation_id());
		values.put(KEY_CONSULTATION_TEXT, dialogTo.getMessage());
		values.put(KEY_DATE, dialogTo.getDate());
		values.put(KEY_IS_QUESTION, dialogTo.getIs_question());

		if (dialogTo.getDocument() != null) {
			values.put(KEY_FK_DOCUMENT_ID, dialogTo.getDocument().getId());
		}

		db.insert(TABLE_CONSULTATION_DIALOG, null, values);
	}

	/**
	 * Reads columns by position from article.*, in the table order id, title, articleText,
	 * imageUrl, date, fk_userId.
	 */
	public ArrayList<ArticleTo> getArticles() {
		ArrayList<ArticleTo> articleTos = new ArrayList<ArticleTo>();

		// dateTime returns NULL for text it cannot parse, and NULL sorts lowest, so such articles
		// come last in this descending order.
		String selectQuery = "select * from " + TABLE_ARTICLE + " "
				+ "order by dateTime(" + TABLE_ARTICLE + "." + KEY_DATE
				+ ") desc";

		Cursor cursor = null;
		try {
			cursor = db.rawQuery(selectQuery, null);
			if (cursor.moveToFirst()) {
				do {
					ArticleTo to = new ArticleTo();
					to.setId(cursor.getInt(0));
					// Position 5 is fk_userId, the author's profile id, so every article costs one
					// extra getAuthorInfo query.
					to.setAuthorTo(getAuthorInfo(cursor.getInt(5)));
					to.setArticleText(cursor.getString(2));
					to.setDate(cursor.getString(4));
					to.setImageUrl(cursor.getString(3));
					to.setTitle(cursor.getString(1));

					articleTos.add(to);
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return articleTos;
	}

	/**
	 * authorId is compared with fk_userId, so it is a profile id. The selected author column is
	 * that profile's id when the profile exists and NULL otherwise, which leaves setAuthorId with
	 * null.
	 */
	public ArrayList<CustomHomeTo> getArticleOfAuthor(int authorId) {

		ArrayList<CustomHomeTo> articleTos = new ArrayList<CustomHomeTo>();
		String selectQuery = "SELECT DISTINCT "
				+ TABLE_ARTICLE + "." + KEY_ID + ", " + TABLE_ARTICLE + "."
				+ KEY_TITLE + ", " + TABLE_ARTICLE + "." + KEY_ARTICLE_TEXT
				+ ", " + TABLE_ARTICLE + "." + KEY_IMAGE_URL + ", "
				+ TABLE_ARTICLE + "." + KEY_DATE + ","
				+ TABLE_ARTICLE + "." + HOME_MY_LIKE + ","
				+ TABLE_ARTICLE + "." + HOME_LIKE_COUNT + ","
				+ TABLE_ARTICLE + "." + HOME_COMMENT_COUNT + ","
				+ "(SELECT " + TABLE_PROFILES + "." + KEY_ID + " " + "FROM "
				+ TABLE_PROFILES + " " + "WHERE " + TABLE_PROFILES + "."
				+ KEY_ID + " = " + TABLE_ARTICLE + "." + KEY_FK_USER_ID + ") "
				+ "as author" + ", " + TABLE_ARTICLE + "." + KEY_FAVORITE + " "
				+ "FROM " + TABLE_ARTICLE
				+ " WHERE " + TABLE_ARTICLE + "."
				+ KEY_FK_USER_ID + " = " + authorId + " "
				+ "ORDER BY " + TABLE_ARTICLE + "."
				+ KEY_DATE + " DESC";

		Cursor cursor = null;
		try {
			cursor = db.rawQuery(selectQuery, null);
			if (cursor.moveToFirst()) {
				do {
					CustomHomeTo to = new CustomHomeTo();

					// Selected columns such as article.id come back named id, so getColumnIndex
					// with the bare names finds them.
					to.setId(cursor.getInt(cursor.getColumnIndex(KEY_ID)));
					to.setTitle(cursor.getString(cursor.getColumnIndex(KEY_TITLE)));
					to.setContent(cursor.getString(cursor.getColumnIndex(KEY_ARTICLE_TEXT)));
					to.setImage(cursor.getString(cursor.getColumnIndex(KEY_IMAGE_URL)));
					to.setDate(cursor.getString(cursor.getColumnIndex(KEY_DATE)));
					to.setAuthorId(cursor.getString(cursor.getColumnIndex("author")));
					to.setFavorite(cursor.getString(cursor.getColumnIndex(KEY_FAVORITE)));
					to.setMyLike(cursor.getString(cursor.getColumnIndex(HOME_MY_LIKE)));
					to.setLikeCount(cursor.getString(cursor.getColumnIndex(HOME_LIKE_COUNT)));
					to.setCommentCount(cursor.getString(cursor.getColumnIndex(HOME_COMMENT_COUNT)));

					articleTos.add(to);
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return articleTos;
	}

	/**
	 * Returns an empty ArticleTo when the id is absent. The author is loaded from fk_userId, the
	 * author's profile id that insertIntoArticles stores.
	 */
	public ArticleTo getArticleById(int homeId) {
		ArticleTo to = new ArticleTo();
		String query = "select * from " + TABLE_ARTICLE + " "
				+ "where " + KEY_ID + "=" + homeId;
		// Assigns the shared db itself, so this lookup works without an earlier openDB.
		db = getWritableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(query, null);
			if (cursor.moveToFirst()) {
				to.setId(cursor.getInt(cursor.getColumnIndex(KEY_ID)));
				to.setTitle(cursor.getString(cursor.getColumnIndex(KEY_TITLE)));
				to.setArticleText(cursor.getString(cursor
						.getColumnIndex(KEY_ARTICLE_TEXT)));
				to.setImageUrl(cursor.getString(cursor
						.getColumnIndex(KEY_IMAGE_URL)));
				to.setDate(cursor.getString(cursor.getColumnIndex(KEY_DATE)));

				to.setAuthorTo(getAuthorInfo(cursor.getInt(cursor
						.getColumnIndex(KEY_FK_USER_ID))));

				to.setFavorite(cursor.getString(cursor.getColumnIndex(KEY_FAVORITE)));
				to.setMyLike(cursor.getString(cursor.getColumnIndex(HOME_MY_LIKE)));
				to.setLikeCount(cursor.getString(cursor.getColumnIndex(HOME_LIKE_COUNT)));
				to.setCommentsCount(cursor.getString(cursor.getColumnIndex(HOME_COMMENT_COUNT)));
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return to;
	}

	/**
	 * Returns the articles linked to one category, newest first, with ties broken by the larger
	 * id. Each article's author comes from getAuthorInfo, which runs one query per row.
	 */
	public ArrayList<ArticleTo> getArticleByCategoryId(int categoryId) {

		ArrayList<ArticleTo> articleTos = new ArrayList<ArticleTo>();
		// category sits in FROM without a join condition, so each article row repeats once per
		// category row. DISTINCT folds the repeats back into one, and an empty category table
		// makes the result empty.
		String selectQuery = "SELECT DISTINCT "
				+ TABLE_ARTICLE + "." + KEY_ID + ", " + TABLE_ARTICLE + "."
				+ KEY_TITLE + ", " + TABLE_ARTICLE + "."
				+ KEY_ARTICLE_TEXT + ", " + TABLE_ARTICLE + "."
				+ KEY_IMAGE_URL + ", " + TABLE_ARTICLE + "." + KEY_DATE + ","
				+ TABLE_ARTICLE + "." + HOME_MY_LIKE + ","
				+ TABLE_ARTICLE + "." + HOME_LIKE_COUNT + ","
				+ TABLE_ARTICLE + "." + HOME_COMMENT_COUNT + ","
				+ TABLE_ARTICLE + "." + HOME_HAS_VIDEO + "," + "(SELECT "
				+ TABLE_PROFILES + "." + KEY_ID + " " + "FROM "
				+ TABLE_PROFILES + " " + "WHERE " + TABLE_PROFILES + "."
				+ KEY_ID + " = " + TABLE_ARTICLE
				+ "." + KEY_FK_USER_ID + ") " + "as author" + ", "
				+ TABLE_ARTICLE + "." + KEY_FAVORITE + " " + "FROM " + TABLE_ARTICLE
				+ ", " + TABLE_ARTICLE_CATEGORY + ", " + TABLE_CATEGORY
				+ " " + "WHERE " + TABLE_ARTICLE_CATEGORY + "."
				+ KEY_FK_ARTICLE_ID + " = " + TABLE_ARTICLE + "." + KEY_ID + " "
				+ "AND " + TABLE_ARTICLE_CATEGORY + "."
				+ KEY_FK_CATEGORY_ID + " = " + categoryId + " "
				+ "ORDER BY " + "datetime(" + TABLE_ARTICLE + "."
				+ KEY_DATE + ") DESC, " + TABLE_ARTICLE + "."
				+ KEY_ID + " DESC";

		Cursor cursor = null;
		try {
			cursor = db.rawQuery(selectQuery, null);
			if (cursor.moveToFirst()) {
				do {
					ArticleTo to = new ArticleTo();

					to.setId(cursor.getInt(cursor.getColumnIndex(KEY_ID)));
					to.setTitle(cursor.getString(cursor.getColumnIndex(KEY_TITLE)));
					to.setArticleText(cursor.getString(cursor.getColumnIndex(KEY_ARTICLE_TEXT)));
					to.setImageUrl(cursor.getString(cursor.getColumnIndex(KEY_IMAGE_URL)));
					to.setDate(cursor.getString(cursor.getColumnIndex(KEY_DATE)));
					to.setAuthorTo(getAuthorInfo(cursor.getInt(cursor.getColumnIndex("author"))));
					to.setFavorite(cursor.getString(cursor.getColumnIndex(KEY_FAVORITE)));
					to.setMyLike(cursor.getString(cursor.getColumnIndex(HOME_MY_LIKE)));
					to.setLikeCount(cursor.getString(cursor.getColumnIndex(HOME_LIKE_COUNT)));
					to.setCommentsCount(cursor.getString(cursor.getColumnIndex(HOME_COMMENT_COUNT)));
					// Only the exact text "1" counts as having a video; null or any other value
					// gives false.
					to.setHasVideo(("1".equals(cursor.getString(cursor.getColumnIndex(HOME_HAS_VIDEO)))) ? true : false);

					articleTos.add(to);
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return articleTos;
	}

	/**
	 * Adds one search row. getAuthorTo must not be null, and likeCount and commentsCount must be
	 * numeric text, or Integer.parseInt throws NumberFormatException before anything is stored.
	 */
	public void fillSearchTable(ArticleTo articleTo) {
		ContentValues searchValues = new ContentValues();
		searchValues.put(HOME_ID, "" + articleTo.getId());
		searchValues.put(KEY_TITLE, articleTo.getTitle());
		searchValues.put(KEY_CONTENT, articleTo.getArticleText());
		searchValues.put(HOME_IMAGE, articleTo.getImageUrl());
		searchValues.put(KEY_DATE, articleTo.getDate());
		// getCategoryNameOf returns a default text when the category id has no row, so BottomTitle
		// is never left null by a missing category.
		searchValues.put(
				HOME_BOTTOM_TITLE,
				getCategoryNameOf(articleTo.getCategoryId())
				);
		searchValues.put(KEY_ICON, articleTo.getAuthorTo().getImageUrl());
		searchValues.put(HOME_PROFILE_NAME, articleTo.getAuthorTo()
				.getAuthorName());
		searchValues.put(KEY_FAMILY, articleTo.getAuthorTo().getAuthorFamily());
		searchValues.put(KEY_EXPERTISE, articleTo.getAuthorTo().getExpertise());
		searchValues.put(KEY_FAVORITE, articleTo.getFavorite());
		searchValues.put(HOME_LIKE_COUNT,
				Integer.parseInt(articleTo.getLikeCount()));
		searchValues.put(HOME_MY_LIKE, articleTo.getMyLike());
		searchValues.put(HOME_COMMENT_COUNT,
				Integer.parseInt(articleTo.getCommentsCount()));
		searchValues.put(HOME_AUTHOR_ID, articleTo.getAuthorTo().getId());
		searchValues.put(HOME_HAS_VIDEO, (articleTo.hasVideo()) ? "1" :"0");
		db.insert(TABLE_SEARCH, null, searchValues);
	}

	/**
	 * The default name fetched before the query is kept when no category row matches catId.
	 */
	private String getCategoryNameOf(int catId) {
		String categoryName = G.context.getResources().getString(R.string.unknown);
		Cursor c = null;
		try {
			c = db.rawQuery("select " + KEY_CATEGORY_NAME + " from "
					+ TABLE_CATEGORY + " where " + KEY_ID + "=" + catId,
					null);
			if (c.moveToFirst()) {
				categoryName = c.getString(0);
			}
		} finally {
			if (c != null)
				c.close();
		}
		return categoryName;
	}

	/**
	 * Follows the first category link of the article to that category's icon. It returns null when
	 * there is no link, no category row, or when a query throws, since exceptions are printed and
	 * dropped.
	 */
	private String getCategoryIconOf(int articleId) {
		String categoryIcon = null;
		Cursor c = null;
		try {
			c = db.rawQuery("select " + KEY_FK_CATEGORY_ID + " from "
					+ TABLE_ARTICLE_CATEGORY + " where " + KEY_FK_ARTICLE_ID + "=" + articleId,
					null);
			if (c.moveToFirst()) {
				int catId = c.getInt(0);
				// Reopens a writable handle if the shared one is read-only before the second
				// query.
				if (db.isReadOnly()) db = getWritableDatabase();
				Cursor c2 = null;
				try {
					c2 = db.rawQuery("select " + KEY_CATEGORY_ICON + " from "
							+ TABLE_CATEGORY + " where " + KEY_ID + "="
							+ catId, null);
					if (c2.getCount()>0) {
						if (c2.moveToFirst()) {
							categoryIcon = c2.getString(0);
						}
					}
				} finally {
					if (c2 != null)
						c2.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
		}
		return categoryIcon;
	}

	/**
	 * Lists every search row, ordered by the raw date text descending.
	 */
	public ArrayList<CustomHomeTo> getSearchResult() {
		ArrayList<CustomHomeTo> homeTos = new ArrayList<CustomHomeTo>();
		String strCom = "select * from " + TABLE_SEARCH + " order by "
				+ KEY_DATE + " desc";
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(strCom, null);
			if (cursor.moveToFirst()) {
				do {
					CustomHomeTo to = new CustomHomeTo();
					// id is stored as text, so it is parsed back; a null id would make parseInt
					// throw.
					to.setId(Integer.parseInt(cursor.getString(cursor.getColumnIndex(HOME_ID))));
					to.setTitle(cursor.getString(cursor.getColumnIndex(KEY_TITLE)));
					to.setContent(cursor.getString(cursor.getColumnIndex(KEY_CONTENT)));
					to.setIcon(cursor.getString(cursor.getColumnIndex(KEY_ICON)));
					to.setImage(cursor.getString(cursor.getColumnIndex(HOME_IMAGE)));
					to.setDate(cursor.getString(cursor.getColumnIndex(KEY_DATE)));
					to.setBottomTitle(cursor.getString(cursor.getColumnIndex(HOME_BOTTOM_TITLE)));
					to.setProfileName(cursor.getString(cursor.getColumnIndex(HOME_PROFILE_NAME)));
					to.setProfileFamily(cursor.getString(cursor.getColumnIndex(KEY_FAMILY)));
					to.setExpertise(cursor.getString(cursor.getColumnIndex(KEY_EXPERTISE)));
					to.setFavorite(cursor.getString(cursor.getColumnIndex(KEY_FAVORITE)));
					to.setLikeCount(cursor.getString(cursor.getColumnIndex(HOME_LIKE_COUNT)));
					to.setMyLike(cursor.getString(cursor.getColumnIndex(HOME_MY_LIKE)));
					to.setIsPayed(cursor.getString(cursor.getColumnIndex(HOME_IS_PAYED)));
					to.setCommentCount(cursor.getString(cursor.getColumnIndex(HOME_COMMENT_COUNT)));
					to.setAuthorId(cursor.getString(cursor.getColumnIndex(HOME_AUTHOR_ID)));
					to.setHasVideo(("1".equals(cursor.getString(cursor.getColumnIndex(HOME_HAS_VIDEO)))) ? true : false);

					homeTos.add(to);
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return homeTos;
	}

	/**
	 * Returns an empty CustomHomeTo rather than null when the article is not among the search
	 * rows, unlike getCustomHomeToOf.
	 */
	public CustomHomeTo getSearchResultOf(int articleId) {
		CustomHomeTo homeTo = new CustomHomeTo();
		// The quoted id matches the text stored by fillSearchTable, which writes "" + id.
		String strCom = "select * from " + TABLE_SEARCH + " where " + HOME_ID + "='" + articleId
				+ "'" + " order by " + KEY_DATE
				+ " desc";
		db = getWritableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(strCom, null);
			if (cursor.moveToFirst()) {
				homeTo.setId(Integer.parseInt(cursor.getString(cursor.getColumnIndex(HOME_ID))));
				homeTo.setTitle(cursor.getString(cursor.getColumnIndex(KEY_TITLE)));
				homeTo.setContent(cursor.getString(cursor.getColumnIndex(KEY_CONTENT)));
				homeTo.setIcon(cursor.getString(cursor.getColumnIndex(KEY_ICON)));
				homeTo.setImage(cursor.getString(cursor.getColumnIndex(HOME_IMAGE)));
				homeTo.setDate(cursor.getString(cursor.getColumnIndex(KEY_DATE)));
				homeTo.setBottomTitle(cursor.getString(cursor.getColumnIndex(HOME_BOTTOM_TITLE)));
				homeTo.setProfileName(cursor.getString(cursor.getColumnIndex(HOME_PROFILE_NAME)));
				homeTo.setProfileFamily(cursor.getString(cursor.getColumnIndex(KEY_FAMILY)));
				homeTo.setExpertise(cursor.getString(cursor.getColumnIndex(KEY_EXPERTISE)));
				homeTo.setFavorite(cursor.getString(cursor.getColumnIndex(KEY_FAVORITE)));
				homeTo.setLikeCount(cursor.getString(cursor.getColumnIndex(HOME_LIKE_COUNT)));
				homeTo.setMyLike(cursor.getString(cursor.getColumnIndex(HOME_MY_LIKE)));
				homeTo.setIsPayed(cursor.getString(cursor.getColumnIndex(HOME_IS_PAYED)));
				homeTo.setCommentCount(cursor.getString(cursor.getColumnIndex(HOME_COMMENT_COUNT)));
				homeTo.setAuthorId(cursor.getString(cursor.getColumnIndex(HOME_AUTHOR_ID)));
				homeTo.setHasVideo(("1".equals(cursor.getString(cursor.getColumnIndex(HOME_HAS_VIDEO)))) ? true : false);
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return homeTo;
	}

	/**
	 * Upserts the article with its category link, author and home row.
	 */
	public void insertIntoArticles(ArticleTo articleTo, boolean isFav) {
		// Every step below sits inside this try, and the outer catch drops any exception. A
		// failure part way through keeps the writes already done and skips the rest, including the
		// home row.
		try {
			ContentValues articleValues = new ContentValues();
			ContentValues articleCategoryValues = new ContentValues();
			ContentValues authorValues = new ContentValues();
			articleValues.put(KEY_ID, articleTo.getId());
			articleValues.put(KEY_TITLE, articleTo.getTitle());
			articleValues.put(KEY_ARTICLE_TEXT, articleTo.getArticleText());
			articleValues.put(KEY_IMAGE_URL, articleTo.getImageUrl());
			articleValues.put(KEY_DATE, articleTo.getDate());
			articleValues.put(HOME_MY_LIKE, articleTo.getMyLike());
			// For example, a likeCount of null or "" throws here, before any table is touched, so
			// nothing at all is stored for that article.
			articleValues.put(HOME_LIKE_COUNT, Integer.parseInt(articleTo.getLikeCount()));
			articleValues.put(HOME_COMMENT_COUNT, Integer.parseInt(articleTo.getCommentsCount()));
			articleValues.put(KEY_FAVORITE, articleTo.getFavorite());
			articleValues.put(HOME_HAS_VIDEO, (articleTo.hasVideo()) ? "1" : "0");
			// Only insertIntoHome passes true. With false, isFeed stays out of the values, so a
			// new row keeps it null and an updated row keeps its old value.
			if (isFav) {
				articleValues.put(KEY_IS_FEED, 1);
			}

			articleCategoryValues.put(KEY_FK_CATEGORY_ID, articleTo.getCategoryId());
			articleCategoryValues.put(KEY_FK_ARTICLE_ID, articleTo.getId());

			// With no author, no profile or author rows are written. insertCustomHome then throws
			// on the missing author, and the outer catch drops it, so no home row is written.
			if (articleTo.getAuthorTo() != null) {
				articleValues.put(KEY_FK_USER_ID, articleTo.getAuthorTo().getId());
				authorValues.put(KEY_ID, articleTo.getAuthorTo().getId());
				authorValues.put(KEY_NAME, articleTo.getAuthorTo().getAuthorName());
				authorValues.put(KEY_FAMILY, articleTo.getAuthorTo().getAuthorFamily());
				authorValues.put(KEY_IMAGE_URL, articleTo.getAuthorTo().getImageUrl());

				// an author without expertise skips the expertise steps only
				if (articleTo.getAuthorTo().getExpertise() != null) {
					Cursor cAuthor = null;
					Cursor cExpertise = null;
					try {
						String query1;
						// Makes sure an author row exists for this profile id; the update branch
						// writes the same id back, leaving the row as it was.
						cAuthor = db.rawQuery("SELECT * FROM " + TABLE_AUTHOR + " WHERE " + KEY_FK_PROFILE_ID + "=" + articleTo.getAuthorTo().getId(), null);
						if (cAuthor.getCount() == 0) {
							query1 = "insert into " + TABLE_AUTHOR + "(" + KEY_FK_PROFILE_ID + ") values (" + articleTo.getAuthorTo().getId() + ")";
							db.execSQL(query1);
						} else {
							query1 = "update " + TABLE_AUTHOR + " set " + KEY_FK_PROFILE_ID + "=?"
									+ " WHERE " + KEY_FK_PROFILE_ID + "=?";
							db.execSQL(query1, new Object[] { articleTo.getAuthorTo().getId(), articleTo.getAuthorTo().getId() });
						}

						String query2;
						String query3;
						// Looks the expertise up by name, so an existing name reuses its id rather
						// than adding a new row.
						cExpertise = db.rawQuery("SELECT * FROM " + TABLE_EXPERTISE + " WHERE " + KEY_NAME + "=?",
								new String[] { String.valueOf(articleTo.getAuthorTo().getExpertise()) });
						if (cExpertise.getCount() == 0) {
							query2 = "insert into " + TABLE_EXPERTISE + "(" + KEY_NAME + ") values (?)";
							db.execSQL(query2, new Object[] { String.valueOf(articleTo.getAuthorTo().getExpertise()) });

							// Links the author's row id, which the view and getAuthorInfo join
							// author_expertise.fk_authorId to.
							query3 = "insert into " + TABLE_AUTHOR_EXPERTISE + "(" + KEY_FK_AUTHOR_ID + ", " + KEY_FK_EXPERTISE_ID + ") values ( "
									+ "(select " + KEY_ID + " from " + TABLE_AUTHOR + " where " + KEY_FK_PROFILE_ID + "=?) , "
									+ "(select max(" + KEY_ID + ") from " + TABLE_EXPERTISE + "))";
							db.execSQL(query3, new Object[] { articleTo.getAuthorTo().getId() });
						} else {
							cExpertise.moveToFirst();
							query2 = "update " + TABLE_EXPERTISE + " set " + KEY_NAME + "=?"
									+ " WHERE " + KEY_ID + "="
									+ cExpertise.getInt(cExpertise.getColumnIndex(KEY_ID));
							db.execSQL(query2, new Object[] { String.valueOf(articleTo.getAuthorTo().getExpertise()) });

							// the author's link moves to this expertise; other authors' links stay
							query3 = "update " + TABLE_AUTHOR_EXPERTISE + " set " + KEY_FK_EXPERTISE_ID + "=?" +
									" WHERE " + KEY_FK_AUTHOR_ID + "=(select " + KEY_ID + " from " + TABLE_AUTHOR + " where " + KEY_FK_PROFILE_ID + "=?)";
							db.execSQL(query3, new Object[] { cExpertise.getInt(cExpertise.getColumnIndex(KEY_ID)), articleTo.getAuthorTo().getId() });
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (cAuthor != null)
							cAuthor.close();
						if (cExpertise != null)
							cExpertise.close();
					}
				}

				Cursor cArticleProfile = null;
				try {
					// Upserts the author's profile by id. When the profile already exists, the new
					// name, family, expertise and icon are also copied into every home row of that
					// author, so the cached rows stay current.
					cArticleProfile = db.rawQuery("SELECT * FROM " + TABLE_PROFILES + " WHERE " + KEY_ID + "=" + articleTo.getAuthorTo().getId(), null);
					if (cArticleProfile.getCount() > 0) {
						db.update(TABLE_PROFILES, authorValues, KEY_ID + " = ?",
								new String[]{String.valueOf(articleTo.getAuthorTo().getId())});
						// String.valueOf turns a null field into the text "null" in these home
						// rows.
						db.execSQL("update " + TABLE_HOME_ARTICLE + " set " + HOME_PROFILE_NAME + "=? , " + KEY_FAMILY
								+ "=?"
								+ " , " + KEY_EXPERTISE
								+ "=?"
								+ " , " + KEY_ICON
								+ "=?"
								+ " where " + HOME_AUTHOR_ID
								+ "=?",
								new Object[] {
										String.valueOf(articleTo.getAuthorTo().getAuthorName()),
										String.valueOf(articleTo.getAuthorTo().getAuthorFamily()),
										String.valueOf(articleTo.getAuthorTo().getExpertise()),
										String.valueOf(articleTo.getAuthorTo().getImageUrl()),
										String.valueOf(articleTo.getAuthorTo().getId()) });
						Log.i("LOG", "------------------============= UPDATE " + "TABLE_PROFILES");
					} else {
						db.insert(TABLE_PROFILES, null, authorValues);
						Log.i("LOG", "------------------============= INSERT " + "TABLE_PROFILES");
					}
				} finally {
					if (cArticleProfile != null)
						cArticleProfile.close();
				}

			}

			Cursor cArticle = null;
			try {
				// Upserts the article by id. The bare number matches the text id through column
				// affinity.
				cArticle = db.rawQuery("SELECT * FROM " + TABLE_ARTICLE + " WHERE " + KEY_ID + "=" + articleTo.getId(), null);
				if (cArticle.getCount() > 0) {
					db.update(TABLE_ARTICLE, articleValues, KEY_ID + "=?",
							new String[]{String.valueOf(articleTo.getId())});
					Log.i("LOG", "------------------============= UPDATE " + "TABLE_ARTICLE");
				} else {
					db.insert(TABLE_ARTICLE, null, articleValues);
					Log.i("LOG", "------------------============= INSERT " + "TABLE_ARTICLE");
				}
			} finally {
				if (cArticle != null)
					cArticle.close();
			}

			Cursor cArticleCategory = null;
			try {
				// Keeps one link per article: an existing link is moved to the new category
				// instead of adding a second one.
				cArticleCategory = db.rawQuery("SELECT * FROM " + TABLE_ARTICLE_CATEGORY + " WHERE " + KEY_FK_ARTICLE_ID + "=" + articleTo.getId(), null);
				if (cArticleCategory.getCount()>0) {
					db.update(TABLE_ARTICLE_CATEGORY, articleCategoryValues, KEY_FK_ARTICLE_ID + " = ?",
							new String[]{String.valueOf(articleTo.getId())});
					Log.i("LOG", "------------------============= UPDATE " + "TABLE_ARTICLE_CATEGORY");
				} else {
					db.insert(TABLE_ARTICLE_CATEGORY, null, articleCategoryValues);
					Log.i("LOG", "------------------============= INSERT " + "TABLE_ARTICLE_CATEGORY");
				}
			} finally {
				if (cArticleCategory != null)
					cArticleCategory.close();
			}

			// Runs last so the home row picks up the category name through the link and profile
			// written above.
			insertCustomHome(articleTo, db);
		} catch (Exception e) {
		}
	}


	/**
	 * Returns the row count as text, for example "42", or null if the count query returns no row.
	 */
	public String getArticleSize() {
		String result = null;
		String selectQuery = "select count(*) from " + TABLE_ARTICLE;
		Cursor cursor = null;
		try {

			cursor = db.rawQuery(selectQuery, null);
			if (cursor.moveToFirst()) {
				result = cursor.getString(0);
			}
		} finally {
			if (cursor != null) {

				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Counts the articles linked to one category; the result is 0 when there are none. getCount is
	 * used instead of count(*).
	 */
	public int getArticleSizeById(int catId) {
		int result = 0;
		String selectQuery = "select * from " + TABLE_ARTICLE + ", "
				+ TABLE_ARTICLE_CATEGORY + " " + "where " + TABLE_ARTICLE + "."
				+ KEY_ID + "=" + TABLE_ARTICLE_CATEGORY + "."
				+ KEY_FK_ARTICLE_ID + " " + "and " + TABLE_ARTICLE_CATEGORY
				+ "." + KEY_FK_CATEGORY_ID + "=" + catId;
		db = getWritableDatabase();
		Cursor cursor = null;
		try {

			cursor = db.rawQuery(selectQuery, null);
			if (cursor.moveToFirst()) {
				result = cursor.getCount();
			}
		} finally {
			if (cursor != null) {

				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Reads every category, then runs one more query per category for its tags, so n categories
	 * cost n + 1 queries. The tags' category id is kept as a string.
	 */
	public ArrayList<CategoryTo> getCategories() {

		ArrayList<CategoryTo> categoryTos = new ArrayList<CategoryTo>();

		String selectQuery = "select * from " + TABLE_CATEGORY;

		Cursor cursor = null;
		try {

			cursor = db.rawQuery(selectQuery, null);
			if (cursor.moveToFirst()) {
				do {
					CategoryTo to = new CategoryTo();
					to.setId(cursor.getInt(cursor.getColumnIndex(KEY_ID)));
					to.setName(cursor.getString(cursor
							.getColumnIndex(KEY_CATEGORY_NAME)));
					to.setIcon(cursor.getString(cursor
							.getColumnIndex(KEY_CATEGORY_ICON)));

					String tagsQuery = "select * from " + TABLE_TAG_OF_CAT
							+ " where " + KEY_FK_CATEGORY_ID + "="
							+ cursor.getInt(cursor.getColumnIndex(KEY_ID));

					Cursor cursorTag = null;
					try {
						cursorTag = db.rawQuery(tagsQuery, null);
						ArrayList<TagOfCat> tagOfCats = new ArrayList<TagOfCat>();
						if (cursorTag.moveToFirst()) {
							do {
								TagOfCat tagOfCat = new TagOfCat();
								tagOfCat.setId(cursorTag.getInt(cursorTag
										.getColumnIndex(KEY_ID)));
								tagOfCat.setTagName(cursorTag
										.getString(cursorTag
												.getColumnIndex(KEY_TAG_NAME)));
								tagOfCat.setCategoryId(cursorTag
										.getString(cursorTag
												.getColumnIndex(KEY_FK_CATEGORY_ID)));
								tagOfCats.add(tagOfCat);
							} while (cursorTag.moveToNext());
						}
						to.setTags(tagOfCats);
					} finally {
						if (cursorTag != null)
							cursorTag.close();
					}
					categoryTos.add(to);
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return categoryTos;
	}

	/**
	 * Passes false, so these articles are not marked as feed items and clearTableTosiye leaves
	 * them in place.
	 */
	public void insertArticles(ArrayList<ArticleTo> articles) {
		for (int i = 0; i < articles.size(); i++) {
			insertIntoArticles(articles.get(i), false);
		}
	}

	/**
	 * Stores each home item through the single-item overload, one after another.
	 */
	public void insertIntoHome(ArrayList<HomeTo> homes) {
		for (int i = 0; i < homes.size(); i++) {
			insertIntoHome(homes.get(i));
		}
	}

	/**
	 * Before the article is upserted, a favorite mark already stored is copied onto the incoming
	 * object, so the upsert does not reset favorite to the server's value. The favorite snapshot
	 * is refreshed with the new text. Both steps must come before insertIntoArticles.
	 */
	public void insertIntoHome(HomeTo homeTo) {
		ArticleTo articleTo = homeTo.getArticle();
		db = getWritableDatabase();
		Cursor c = null;
		try {
			c = db.rawQuery("select " + KEY_FAVORITE + " from " + TABLE_ARTICLE + " where " + KEY_ID + "='" + articleTo.getId() + "' and " + KEY_FAVORITE + "='1'", null);
			if (c.moveToFirst()) {
				articleTo.setFavorite("1");


				// getAuthorTo must not be null in this branch. Null fields are stored as the text
				// "null".
				db.execSQL("UPDATE " + TABLE_FAVORITE + " SET "
						+ KEY_TITLE + "=?, "
						+ KEY_CONTENT + "=?, "
						+ KEY_IMAGE_URL + "=?, "
						+ KEY_DATE + "=?, "
						+ KEY_NAME + "=?, "
						+ KEY_FAMILY + "=?, "
						+ KEY_ICON + "=?, "
						+ KEY_EXPERTISE + "=?"
						+ " WHERE " + KEY_ID + "=" + articleTo.getId(),
						new Object[] {
								String.valueOf(articleTo.getTitle()),
								String.valueOf(articleTo.getArticleText()),
								String.valueOf(articleTo.getImageUrl()),
								String.valueOf(articleTo.getDate()),
								String.valueOf(articleTo.getAuthorTo().getAuthorName()),
								String.valueOf(articleTo.getAuthorTo().getAuthorFamily()),
								String.valueOf(articleTo.getAuthorTo().getImageUrl()),
								String.valueOf(articleTo.getAuthorTo().getExpertise()) });
			}
		} finally {
			if (c != null)
				c.close();
		}
		// true marks the article as a feed item, the rows that clearTableTosiye later removes.
		insertIntoArticles(homeTo.getArticle(), true);

	}

	/**
	 * Static, so it uses the shared db directly, which must already be open.
	 */
	public static void deleteSearchContent() {
		db.execSQL("delete from " + TABLE_SEARCH);
	}

	/**
	 * Appends one search row per item after carrying over stored favorite marks. Rows already in
	 * the table are not removed here; deleteSearchContent empties the table.
	 */
	public void insertIntoSearch(ArrayList<HomeTo> homes) {

		for (int i = 0; i < homes.size(); i++) {
			ArticleTo articleTo = homes.get(i).getArticle();
			Cursor c = null;
			try {
				c = db.rawQuery("select " + KEY_FAVORITE + " from " + TABLE_ARTICLE + " where " + KEY_ID + "='" + articleTo.getId() + "' and " + KEY_FAVORITE + "='1'", null);
				if (c.moveToFirst()) {
					articleTo.setFavorite("1");
				}
			} finally {
				if (c != null)
					c.close();
			}
			fillSearchTable(homes.get(i).getArticle());
		}

	}

	/**
	 * count(*) always yields one row, so the result is the exact number of home rows, including 0.
	 */
	public int getHomeSize() {
		int size = 0;
		String strCom = "select count(*) as count from " + TABLE_HOME_ARTICLE;
		Cursor cursor = null;
		try {

			cursor = db.rawQuery(strCom, null);
			if (cursor.moveToFirst()) {
				size = Integer.parseInt(cursor.getString(0));
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return size;
	}

	/**
	 * Lists home rows newest first by parsed date, then by id. Each row also calls
	 * getCategoryIconOf, which adds up to two queries per row.
	 */
	public ArrayList<CustomHomeTo> getHome() {
		Long startTime = (new Date()).getTime();
		ArrayList<CustomHomeTo> homeTos = new ArrayList<CustomHomeTo>();
		String strCom = "select * from " + TABLE_HOME_ARTICLE + " "
				+ "order by datetime(" + KEY_DATE + ") DESC, " + KEY_ID + " DESC";
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(strCom, null);
			if (cursor.moveToFirst()) {
				do {
					CustomHomeTo to = new CustomHomeTo();
					to.setId(Integer.parseInt(cursor.getString(cursor.getColumnIndex(HOME_ID))));
					to.setTitle(cursor.getString(cursor.getColumnIndex(KEY_TITLE)));
					to.setContent(cursor.getString(cursor.getColumnIndex(KEY_CONTENT)));
					to.setIcon(cursor.getString(cursor.getColumnIndex(KEY_ICON)));
					to.setImage(cursor.getString(cursor.getColumnIndex(HOME_IMAGE)));
					to.setDate(cursor.getString(cursor.getColumnIndex(KEY_DATE)));
					to.setBottomTitle(cursor.getString(cursor.getColumnIndex(HOME_BOTTOM_TITLE)));
					to.setProfileName(cursor.getString(cursor.getColumnIndex(HOME_PROFILE_NAME)));
					to.setProfileFamily(cursor.getString(cursor.getColumnIndex(KEY_FAMILY)));
					to.setGroupId(cursor.getString(cursor.getColumnIndex(HOME_GROUP_ORDER_ID)));
					to.setExpertise(cursor.getString(cursor.getColumnIndex(KEY_EXPERTISE)));
					to.setFavorite(cursor.getString(cursor.getColumnIndex(KEY_FAVORITE)));
					to.setLikeCount(cursor.getString(cursor.getColumnIndex(HOME_LIKE_COUNT)));
					to.setMyLike(cursor.getString(cursor.getColumnIndex(HOME_MY_LIKE)));
					to.setIsPayed(cursor.getString(cursor.getColumnIndex(HOME_IS_PAYED)));
					to.setCommentCount(cursor.getString(cursor.getColumnIndex(HOME_COMMENT_COUNT)));
					to.setAuthorId(cursor.getString(cursor.getColumnIndex(HOME_AUTHOR_ID)));
					to.setHasVideo(("1".equals(cursor.getString(cursor.getColumnIndex(HOME_HAS_VIDEO)))) ? true : false);
					to.setCategoryIcon(getCategoryIconOf(Integer.parseInt(cursor.getString(cursor.getColumnIndex(HOME_ID)))));

					homeTos.add(to);
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		Log.i("START", "" + ((new Date()).getTime() - startTime));
		return homeTos;
	}

	/**
	 * Adds one to the comment count in both tables. The article table's column is also named id,
	 * so HOME_ID works there too.
	 */
	public void updateCommentCount(int articleId) {
		String strComHome = "UPDATE " + TABLE_HOME_ARTICLE + " " +
				"SET " + HOME_COMMENT_COUNT + "=" + HOME_COMMENT_COUNT + "+1 " +
				"where " + HOME_ID + "='" + articleId + "'";
		db.execSQL(strComHome);

		String strComArticle = "UPDATE " + TABLE_ARTICLE + " " +
				"SET " + HOME_COMMENT_COUNT + "=" + HOME_COMMENT_COUNT + "+1 " +
				"where " + HOME_ID + "='" + articleId + "'";
		db.execSQL(strComArticle);
	}

	/**
	 * Sets an exact count, for example 12 from the server, in both tables rather than adding to
	 * it.
	 */
	public void updateCommentCount(int articleId, int count) {
		String strComHome = "UPDATE " + TABLE_HOME_ARTICLE + " SET " + HOME_COMMENT_COUNT + "=" + count + " where id='" + articleId + "'";
		String strComArticle = "UPDATE " + TABLE_ARTICLE + " SET " + HOME_COMMENT_COUNT + "=" + count + " where id='" + articleId + "'";
		db = getWritableDatabase();
		db.execSQL(strComHome);
		db.execSQL(strComArticle);
	}

	/**
	 * Stores the server's like count in both tables for the same article id.
	 */
	public void updateLikeCount(int articleId, int count) {
		String strLikeHome = "UPDATE " + TABLE_HOME_ARTICLE + " SET " + HOME_LIKE_COUNT + "=" + count + " where id='" + articleId + "'";
		String strLikeArticle = "UPDATE " + TABLE_ARTICLE + " SET " + HOME_LIKE_COUNT + "=" + count + " where id='" + articleId + "'";
		db.execSQL(strLikeHome);
		db.execSQL(strLikeArticle);
	}

	/**
	 * The value is quoted, so myLike is stored as text such as '1' or '-1', matching the column
	 * defaults.
	 */
	public void updateMyLikeFor(int articleId, int myLike) {
		String strLikeHome = "UPDATE " + TABLE_HOME_ARTICLE + " SET " + HOME_MY_LIKE + "='" + myLike + "' where id='" + articleId + "'";
		String strLikeArticle = "UPDATE " + TABLE_ARTICLE + " SET " + HOME_MY_LIKE + "='" + myLike + "' where id='" + articleId + "'";
		db.execSQL(strLikeHome);
		db.execSQL(strLikeArticle);
	}

	/**
	 * True when at least one full-text part is stored for the article. insertCustomHome deletes
	 * the parts whenever the article is upserted, so this turns false again after each upsert.
	 */
	public boolean haveFullDescription(int articleId) {
		String strCom = "select * from " + TABLE_FULL_ARTICLE + " where " + FULL_ARTICLE_ID + "='" + articleId + "'";

		Cursor cursor = null;
		try {
			cursor = db.rawQuery(strCom, null);
			if (cursor.moveToFirst()) {
				return true;
			} else {
				return false;
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * Builds the display object without touching the database except for category name and icon.
	 * articleTo.getAuthorTo() must be non-null.
	 */
	public CustomHomeTo saveHomeToOf(ArticleTo articleTo) {
		CustomHomeTo cHomeTo = new CustomHomeTo();

		cHomeTo.setId(articleTo.getId());
		cHomeTo.setTitle(articleTo.getTitle());
		cHomeTo.setContent(articleTo.getArticleText());
		cHomeTo.setImage(articleTo.getImageUrl());
		cHomeTo.setDate(articleTo.getDate());
		cHomeTo.setBottomTitle(getCategoryNameOf(articleTo.getCategoryId()));
		cHomeTo.setFavorite(articleTo.getFavorite());
		cHomeTo.setLikeCount(articleTo.getLikeCount());
		cHomeTo.setMyLike(articleTo.getMyLike());
		cHomeTo.setCommentCount(articleTo.getCommentsCount());

		// author info
		AuthorTo authorTo = articleTo.getAuthorTo();
		// getAuthorTo must not be null. The author id is kept as text, which convertToArticleTo
		// parses back.
		cHomeTo.setAuthorId(String.valueOf(authorTo.getId()));
		cHomeTo.setExpertise(authorTo.getExpertise());
		cHomeTo.setIcon(authorTo.getImageUrl());
		cHomeTo.setProfileName(authorTo.getAuthorName());
		cHomeTo.setProfileFamily(authorTo.getAuthorFamily());

		// Looked up through the article's category link, so an article not yet stored gets a null
		// icon.
		cHomeTo.setCategoryIcon(getCategoryIconOf(articleTo.getId()));
		return cHomeTo;
	}

	/**
	 * Returns null when the article has no home row, unlike getSearchResultOf, which returns an
	 * empty object.
	 */
	public CustomHomeTo getCustomHomeToOf(int articleId) {
		String strCom = "select * from " + TABLE_HOME_ARTICLE + " where " + HOME_ID + "='" +
				articleId + "'";
		db = getWritableDatabase();
		CustomHomeTo to = null;
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(strCom, null);
			if (cursor.moveToFirst()) {
				to = new CustomHomeTo();
				to.setId(Integer.parseInt(cursor.getString(cursor.getColumnIndex(HOME_ID))));
				to.setTitle(cursor.getString(cursor.getColumnIndex(KEY_TITLE)));
				to.setContent(cursor.getString(cursor.getColumnIndex(KEY_CONTENT)));
				to.setIcon(cursor.getString(cursor.getColumnIndex(KEY_ICON)));
				to.setImage(cursor.getString(cursor.getColumnIndex(HOME_IMAGE)));
				to.setDate(cursor.getString(cursor.getColumnIndex(KEY_DATE)));
				to.setBottomTitle(cursor.getString(cursor.getColumnIndex(HOME_BOTTOM_TITLE)));
				to.setProfileName(cursor.getString(cursor.getColumnIndex(HOME_PROFILE_NAME)));
				to.setProfileFamily(cursor.getString(cursor.getColumnIndex(KEY_FAMILY)));
				to.setGroupId(cursor.getString(cursor.getColumnIndex(HOME_GROUP_ORDER_ID)));
				to.setExpertise(cursor.getString(cursor.getColumnIndex(KEY_EXPERTISE)));
				to.setFavorite(cursor.getString(cursor.getColumnIndex(KEY_FAVORITE)));
				to.setLikeCount(cursor.getString(cursor.getColumnIndex(HOME_LIKE_COUNT)));
				to.setMyLike(cursor.getString(cursor.getColumnIndex(HOME_MY_LIKE)));
				to.setIsPayed(cursor.getString(cursor.getColumnIndex(HOME_IS_PAYED)));
				to.setCommentCount(cursor.getString(cursor.getColumnIndex(HOME_COMMENT_COUNT)));
				to.setHasVideo(("1".equals(cursor.getString(cursor.getColumnIndex(HOME_HAS_VIDEO)))) ? true : false);
				to.setAuthorId(cursor.getString(cursor.getColumnIndex(HOME_AUTHOR_ID)));
				to.setCategoryIcon(getCategoryIconOf(Integer.parseInt(cursor.getString(cursor.getColumnIndex(HOME_ID)))));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return to;
	}

	/**
	 * Rebuilds an ArticleTo from a CustomHomeTo, the reverse of saveHomeToOf. Integer.parseInt
	 * needs a numeric author id, so a null authorId throws.
	 */
	public ArticleTo convertToArticleTo(CustomHomeTo cHomeTo) {
		ArticleTo articleTo = new ArticleTo();

		articleTo.setId(cHomeTo.getId());
		articleTo.setTitle(cHomeTo.getTitle());
		articleTo.setArticleText(cHomeTo.getContent());
		articleTo.setImageUrl(cHomeTo.getImage());
		articleTo.setDate(cHomeTo.getDate());
		articleTo.setBottomTitle(cHomeTo.getBottomTitle());
		articleTo.setFavorite(cHomeTo.getFavorite());
		articleTo.setLikeCount(cHomeTo.getLikeCount());
		articleTo.setMyLike(cHomeTo.getMyLike());
		articleTo.setCommentsCount(cHomeTo.getCommentCount());

		// author info
		AuthorTo authorTo = new AuthorTo();
		authorTo.setId(Integer.parseInt(cHomeTo.getAuthorId()));
		authorTo.setImageUrl(cHomeTo.getIcon());
		authorTo.setAuthorName(cHomeTo.getProfileName());
		authorTo.setAuthorFamily(cHomeTo.getProfileFamily());
		authorTo.setExpertise(cHomeTo.getExpertise());
		articleTo.setAuthorTo(authorTo);

		return articleTo;
	}

	/**
	 * Inserts each comment, leaving the id to AUTOINCREMENT. SQLite names are case-insensitive, so
	 * the upper-case table and column names reach the comments table. Null fields become the text
	 * "null".
	 */
	public void insertIntoComments(ArrayList<StructComment> comments) {
		for (int i = 0; i < comments.size(); i++) {
			StructComment com = comments.get(i);
			db.execSQL("INSERT INTO COMMENTS(SENDER,TEXT,DATE,ARTICLEID)VALUES (?,?,?,?)",
					new Object[] {
							String.valueOf(com.senderName),
							String.valueOf(com.text),
							String.valueOf(com.date),
							String.valueOf(com.articleId) });
		}

	}

	/**
	 * Lowers the comment count by one in both tables.
	 */
	public void setCommentCountMinusFor(int articleId) {
		db.execSQL("UPDATE " + TABLE_ARTICLE + " " +
				"SET " + HOME_COMMENT_COUNT + "=" + HOME_COMMENT_COUNT + "-1 " +
				"WHERE " + KEY_ID + "='" + articleId + "'");
		db.execSQL("UPDATE " + TABLE_HOME_ARTICLE + " " +
				"SET " + HOME_COMMENT_COUNT + "=" + HOME_COMMENT_COUNT + "-1 " +
				"WHERE " + HOME_ID + "='" + articleId + "'");
	}

	/**
	 * count(*) always returns one row, so result is set and parseInt succeeds. The bare article id
	 * matches the text articleId column through column affinity.
	 */
	public int getCommentsCountOf(int articleId) {
		String result = null;
		String selectQuery = "select count(*) from COMMENTS where " +
				COM_ARTICLE_ID + "=" + articleId;

		Cursor cursor = null;
		try {
			cursor = db.rawQuery(selectQuery, null);
			if (cursor.moveToFirst()) {
				result = cursor.getString(0);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return Integer.parseInt(result);
	}

	/**
	 * Returns the highest comment id for the article as text, or "-1" when it has no comments. The
	 * count check keeps getInt from running on an empty cursor.
	 */
	public String getLastCommentOf(int articleId) {
		String lastCommentId ;
		if (getCommentsCountOf(articleId) > 0) {
			String query = "select " + COM_ID + " " +
					" from COMMENTS where " + COM_ARTICLE_ID + "=" + articleId + " " +
					"order by " + COM_ID + " desc";
			Cursor cursor = null;
			try {
				cursor = db.rawQuery(query, null);
				cursor.moveToFirst();
				lastCommentId = "" + cursor.getInt(0);
			} finally {
				if (cursor != null)
					cursor.close();
			}
		} else {
			lastCommentId = String.valueOf(-1);
		}
		return lastCommentId;
	}

	/**
	 * Returns the newest comment of the article, the one with the highest id, or an empty
	 * StructComment when there is none.
	 */
	public StructComment getSentComment(int articleId) {
		StructComment com = new StructComment();
		String strCom = "select * from COMMENTS WHERE "
				+ COM_ARTICLE_ID
				+ "='"
				+ articleId
				+ "' order by "
				+ COM_ID + " desc";

		Cursor cursor = null;
		try {
			cursor = db.rawQuery(strCom, null);
			if (cursor.moveToFirst()) {
				com.id = cursor.getString(cursor.getColumnIndex(COM_ID));
				com.senderName = cursor.getString(cursor.getColumnIndex(COM_SENDER));
				com.text = cursor.getString(cursor.getColumnIndex(COM_TEXT));
				com.date = cursor.getString(cursor.getColumnIndex(COM_DATE));
				com.articleId = cursor.getString(cursor.getColumnIndex(COM_ARTICLE_ID));
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return com;
	}

	/**
	 * Lists the article's comments newest first, using the growing AUTOINCREMENT id as the order.
	 */
	public ArrayList<StructComment> getCommentsOf(int articleId) {
		Long startTime = (new Date()).getTime();
		ArrayList<StructComment> comments = new ArrayList<StructComment>();
		String strCom = "select * from COMMENTS WHERE "
				+ COM_ARTICLE_ID +
				"='" + articleId	+ "' order by "+ COM_ID + " desc";

		Cursor cursor = null;
		try {
			cursor = db.rawQuery(strCom, null);
			if (cursor.moveToFirst()) {
				do {
					StructComment com = new StructComment();
					com.id = cursor.getString(cursor.getColumnIndex(COM_ID));
					com.senderName = cursor.getString(cursor.getColumnIndex(COM_SENDER));
					com.text = cursor.getString(cursor.getColumnIndex(COM_TEXT));
					com.date = cursor.getString(cursor.getColumnIndex(COM_DATE));
					com.articleId = cursor.getString(cursor.getColumnIndex(COM_ARTICLE_ID));
					comments.add(com);
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		Log.i("START", "" + ((new Date()).getTime() - startTime));
		return comments;
	}

	/**
	 * All parts are taken to belong to the article of the first part. Its old parts are deleted,
	 * and the new ones are inserted in list order. Tags are then upserted by the pair of id and
	 * articleId. An empty parts list deletes nothing, and the tags are still processed.
	 */
	public void insertIntoFullArticleDescription(
			ArrayList<FullArticleStruct> fullArticles, ArrayList<TagOfCat> tagOfCats) {
			if (fullArticles.size() > 0) {
				Cursor c = null;
				try {
					c = db.rawQuery("select count(*) from "
					+ TABLE_FULL_ARTICLE + " where " + FULL_ARTICLE_ID + "="
					+ fullArticles.get(0).articleId, null);
					if (c.moveToFirst()) {
						if (c.getInt(0) > 0) {
							// Removes the previous parts so the insert loop leaves exactly the new
							// set, since fullArticle has no key to replace rows by.
							db.delete(TABLE_FULL_ARTICLE, FULL_ARTICLE_ID + "=" + fullArticles.get(0).articleId, null);
						}
					}
				} finally {
					if (c != null) c.close();
				}
			}
			for (int i = 0; i < fullArticles.size(); i++) {
			ContentValues fullArticleValues = new ContentValues();
			fullArticleValues.put(FULL_STRING, fullArticles.get(i).string);
			fullArticleValues.put(FULL_SCREEN_SHOT, fullArticles.get(i).screenShot);
			fullArticleValues.put(FULL_ARTICLE_ID, fullArticles.get(i).articleId);
			db.insert(TABLE_FULL_ARTICLE, null, fullArticleValues);
		}

		for (int k = 0; k < tagOfCats.size(); k++) {
			ContentValues tags = new ContentValues();
			tags.put(KEY_ID, tagOfCats.get(k).getId());
			tags.put(KEY_TAG_NAME, tagOfCats.get(k).getTagName());
			tags.put(KEY_FK_ARTICLE_ID, tagOfCats.get(k).getArticleId());
			Cursor c = null;
			try {
				c = db.rawQuery("SELECT * FROM " + TABLE_TAG_OF_ARTICLES + " WHERE " + KEY_ID + "=" + tagOfCats.get(k).getId() + " AND " + KEY_FK_ARTICLE_ID + "=" + tagOfCats.get(k).getArticleId(), null);
				if (c.moveToFirst()) {
					// getArticleId is already a String, so only the tag id needs String.valueOf.
					db.update(TABLE_TAG_OF_ARTICLES, tags, KEY_ID+"=? AND "+KEY_FK_ARTICLE_ID+"=?", new String[]{String.valueOf(tagOfCats.get(k).getId()), tagOfCats.get(k).getArticleId()});
				} else {
					db.insert(TABLE_TAG_OF_ARTICLES, null, tags);
				}
			} finally {
				if (c != null)
					c.close();
			}
		}
	}



	/**
	 * Returns every tag linked to the article, in the order SQLite returns them, with the article
	 * id kept as text.
	 */
	public ArrayList<TagOfCat> getTagsOf(int articleId) {

		ArrayList<TagOfCat> tagOfCats = new ArrayList<TagOfCat>();

		String strCom = "select * from " + TABLE_TAG_OF_ARTICLES + " WHERE " + KEY_FK_ARTICLE_ID + "=" + articleId;
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(strCom, null);
			if (cursor.moveToFirst()) {
				do {
					TagOfCat tagOfCat = new TagOfCat();

					tagOfCat.setId(cursor.getInt(cursor.getColumnIndex(KEY_ID)));
					tagOfCat.setTagName(cursor.getString(cursor.getColumnIndex(KEY_TAG_NAME)));
					tagOfCat.setArticleId(cursor.getString(cursor.getColumnIndex(KEY_FK_ARTICLE_ID)));

					tagOfCats.add(tagOfCat);
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) cursor.close();
		}
		return tagOfCats;
	}

	public ArrayList<FullArticleStruct> getFullArticleOf(int articleId) {
		Long startTime = (new Date()).getTime();
		ArrayList<FullArticleStruct> fullArticles =
				new ArrayList<FullArticleStruct>();

		Cursor cursor = null;
		String strCom = "select * from " + TABLE_FULL_ARTICLE + " WHERE " + FULL_ARTICLE_ID + "=" + articleId;
		try {
			// Assigns the shared db itself, so this lookup works without an earlier openDB.
			db = getWritableDatabase();
			cursor = db.rawQuery(strCom, null);

			// The placeholder is added only when parts exist: no parts give an empty list, and n
			// parts give n + 1 entries. The placeholder's string is the constant text "string".
			if (cursor.moveToFirst()) {
				// leading placeholder entry before the real parts
				FullArticleStruct fullArticleZero = new FullArticleStruct();
				fullArticleZero.id = "-900";
				fullArticleZero.string = FULL_STRING;
				fullArticleZero.articleId = "0";
				fullArticles.add(fullArticleZero);

				do {
					FullArticleStruct fullArticle = new FullArticleStruct();

					fullArticle.id = cursor.getString(cursor.getColumnIndex(HOME_ID));
					fullArticle.string = cursor.getString(cursor.getColumnIndex(FULL_STRING));
					fullArticle.screenShot = cursor.getString(cursor.getColumnIndex(FULL_SCREEN_SHOT));
					fullArticle.articleId = cursor.getString(cursor.getColumnIndex(FULL_ARTICLE_ID));

					fullArticles.add(fullArticle);
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		Log.i("START", "" + ((new Date()).getTime() - startTime));
		return fullArticles;
	}

	/**
	 * Reads the article table, not homeArticle. Returns the oldest parseable date as "YYYY-MM-DD
	 * HH:MM:SS", or null for an empty table, since min over no rows is NULL.
	 */
	public String getMinDateHome() {
		String result = null;

		String selectQuery = "select min(" + "dateTime(" + TABLE_ARTICLE + "." + KEY_DATE + ")" + ") from " + TABLE_ARTICLE;

		Cursor cursor = null;
		try {
			cursor = db.rawQuery(selectQuery, null);
			if (cursor.moveToFirst()) {
				result = cursor.getString(0);

			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return result;
	}

	/**
	 * Newest parseable article date in the same form, or null for an empty table.
	 */
	public String getMaxDateHome() {
		String result = null;

		String selectQuery = "select max(" + "dateTime(" + TABLE_ARTICLE + "." + KEY_DATE + ")" + ") from " + TABLE_ARTICLE;

		Cursor cursor = null;
		try {
			cursor = db.rawQuery(selectQuery, null);
			if (cursor.moveToFirst()) {
				result = cursor.getString(0);

			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Runs the same query as getMaxDateHome and returns the same value.
	 */
	public String getMaxDateArticle() {
		String result = null;

		String selectQuery = "select max(" + "dateTime(" + TABLE_ARTICLE + "." + KEY_DATE + ")" + ") from " + TABLE_ARTICLE;

		Cursor cursor = null;
		try {
			cursor = db.rawQuery(selectQuery, null);
			if (cursor.moveToFirst()) {
				result = cursor.getString(0);

			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Deletes the feed articles, those stored with isFeed = 1, and every home row. Their
	 * article_category links and fullArticle parts stay in place.
	 */
	public void clearTableTosiye() {
		String query = "delete from "
				+ TABLE_ARTICLE + " where " + TABLE_ARTICLE + "." + KEY_IS_FEED + " =1";

		db.execSQL(query);
		db.delete(TABLE_HOME_ARTICLE, null, null);

	}

	/**
	 * Empties only the article table; links, home rows and full-text parts are kept.
	 */
	public void clearTableArticle() {
		String query = "delete from " + TABLE_ARTICLE;

		db.execSQL(query);
	}

	/**
	 * Returns the category's name, or null when no category has the id.
	 */
	private String selectCategoryName(int categoryId, int articleId) {

		String result = null;

		String selectQuery = "" + "select " + TABLE_CATEGORY + "."
				+ KEY_CATEGORY_NAME + " from " + TABLE_CATEGORY + " "
				+ "where " + TABLE_CATEGORY + "." + KEY_ID + " = " + categoryId;
		Cursor cursor = null;
		try {

			cursor = db.rawQuery(selectQuery, null);
			if (cursor.moveToFirst()) {
				result = cursor.getString(0);
			}
		} finally {
			if (cursor != null) {

				cursor.close();
			}
		}

		return result;

	}

	/**
	 * Delete then insert keeps one home row per article. deleteCustomHome also removes the
	 * article's full-text parts. The counts come in as text and are stored as integers under the
	 * INTEGER affinity of their columns, for example "12" becomes 12.
	 */
	private void insertCustomHome(ArticleTo to, SQLiteDatabase db) {
			deleteCustomHome(to.getId(), db);
			ContentValues cv = new ContentValues();
			cv.put(HOME_ID, to.getId());
			cv.put(KEY_TITLE, to.getTitle());
			cv.put(KEY_CONTENT, to.getArticleText());
			cv.put(KEY_ICON, to.getAuthorTo().getImageUrl());
			cv.put(HOME_IMAGE, to.getImageUrl());
			cv.put(KEY_DATE, to.getDate());
			cv.put(KEY_FAVORITE, to.getFavorite());
			cv.put(HOME_MY_LIKE, to.getMyLike());
			cv.put(HOME_LIKE_COUNT, to.getLikeCount());
			cv.put(HOME_COMMENT_COUNT, to.getCommentsCount());
			cv.put(HOME_HAS_VIDEO, (to.hasVideo()) ? "1" : "0");

			// A category id with no row gives a null BottomTitle here, unlike fillSearchTable,
			// which stores a default name.
			cv.put(HOME_BOTTOM_TITLE,
				selectCategoryName(to.getCategoryId(), to.getId()));
			cv.put(HOME_AUTHOR_ID, to.getAuthorTo().getId());
			cv.put(HOME_PROFILE_NAME, to.getAuthorTo().getAuthorName());
			cv.put(KEY_FAMILY, to.getAuthorTo().getAuthorFamily());
			cv.put(HOME_TYPE, "khandani");
			cv.put(KEY_EXPERTISE, to.getAuthorTo().getExpertise());

			db.insert(TABLE_HOME_ARTICLE, null, cv);

		Log.i("LOG", "--------------------------------------------------------- insert Custom Home To");
	}

	/**
	 * Removes the article's home row and its full-text parts together.
	 */
	private void deleteCustomHome(int id, SQLiteDatabase db) {

		db.delete(TABLE_HOME_ARTICLE, HOME_ID + "=" + id, null);
		db.delete(TABLE_FULL_ARTICLE, FULL_ARTICLE_ID + "=" + id, null);

	}

	// unread messages
	public void setUnreadedValue(String unreadIds) {
		// For example, "3,7,9" runs three updates setting unReaded to 1 for consultations 3, 7 and
		// 9. An empty string splits into one empty id, which matches no row.
		String[] ids = unreadIds.split(",");

		for (int i = 0; i < ids.length; i++) {

			String query = "update "+ TABLE_CONSULTATION + " set " +
					KEY_CONSULTATION_UNREADED + " = 1 " + " where " + KEY_ID + " = ?";

			db.execSQL(query, new Object[] { ids[i] });
		}
	}

	public void getImageUrl() {
	}

	/**
	 * Clears the unread flag for exactly one consultation id, bound as text.
	 */
	public void setReadedValue(String ids) {

		String query = "update "+ TABLE_CONSULTATION + " set " +
				KEY_CONSULTATION_UNREADED + " = 0 " + " where " + KEY_ID + " = ?";

		db.execSQL(query, new Object[] { String.valueOf(ids) });

	}

	// age
	public boolean getAgeAndSex() {
		boolean status = false;
		String selectQuery = "" + "select " + TABLE_PROFILES + ".age, "
				+ TABLE_PROFILES + ".sex " + "from " + TABLE_PROFILES + " "
				+ "where " + TABLE_PROFILES + ".isDefault = 1";

		Cursor cursor = null;
		try {
			cursor = db.rawQuery(selectQuery, null);
			if (cursor.moveToFirst()) {
				if (cursor.getString(0).equals("0") || cursor.getString(0) == "0" || cursor.getString(1).equals("0")
						|| cursor.getString(1).equals("x") || cursor.getString(1) == "0") {
					status = true;
				}
				cursor.getString(1);
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return status;
	}

	/**
	 * Deletes the category row and its tags. Article links to the category stay.
	 */
	public void removeCategory(int catId) {
		db.execSQL("delete from " + TABLE_CATEGORY + " where " + KEY_ID + "=" + catId);
		db.execSQL("delete from " + TABLE_TAG_OF_CAT + " where " + KEY_FK_CATEGORY_ID + "=" + catId);
	}

	/**
	 * Drops and recreates tagOfCats and category, leaving both empty. Article links in
	 * article_category are untouched.
	 */
	public void reCreateTags() {
		String query = "DROP TABLE IF EXISTS " + TABLE_TAG_OF_CAT;
		db.execSQL(query);
		db.execSQL(CREATE_TAG_OF_CATS_TABLE);
		String queryCat = "DROP TABLE IF EXISTS " + TABLE_CATEGORY;
		db.execSQL(queryCat);
		db.execSQL(CREATE_CATEGORY_TABLE);
	}

	/**
	 * Replaces all categories. Each addCategory also refreshes the home title of the first article
	 * linked to that category.
	 */
	public void insertCategories(ArrayList<Category> categoryTos) {
		reCreateTags();
		for (int i = 0; i < categoryTos.size(); i++) {
			addCategory(categoryTos.get(i));
		}
	}

	// age and sex
	public void setSexAndAge(SexAndAgeTo to) {

		// Updates the profile marked isDefault = 1 rather than one chosen by id.
		String updateQuery = "update " + TABLE_PROFILES
				+ " set age = ?"
				+ ", sex = ?"
				+ ", height = ?"
				+ ", weight = ? where isDefault = 1";
		db.execSQL(updateQuery, new Object[] {
				String.valueOf(to.getAge()),
				String.valueOf(to.getGender()),
				String.valueOf(to.getHeight()),
				String.valueOf(to.getWeight()) });
		// the weight is also the profile's entry in the weight table, under the server's id
		db.execSQL("insert or replace into weight (id, fk_profileId, date, weight) select ?, id,"
				+ " datetime('now', 'localtime'), ? from " + TABLE_PROFILES + " where isDefault = 1",
				new Object[] { to.getWeightId(), to.getWeight() });
	}

	// avatar url
	public void insertImageUrl(String uri) {
		// Sets the avatar of the isDefault profile; updateImageUrl does the same.
		String insertQuery = "update " + TABLE_PROFILES
				+ " set imageUrl = ? where isDefault = 1";
		db.execSQL(insertQuery, new Object[] { String.valueOf(uri) });
	}

	// FAVORITES
	public void addToFavorite(CustomHomeTo to) {
		// Toggles: an id not yet among favorites is added, and one already present is removed.
		// Calling this twice for one article leaves the favorites as they were.
		if (!selectId(TABLE_FAVORITE, to.getId())) {
			addFavorite(to);
		} else {
			deleteFavorite(to.getId());
		}
	}

	/**
	 * Same toggle for an ArticleTo. Adding requires getAuthorTo to be non-null.
	 */
	public void addToFavorite(ArticleTo to) {
		if (!selectId(TABLE_FAVORITE, to.getId())) {
			addFavorite(to);
		} else {
			deleteFavorite(to.getId());
		}
	}

	/**
	 * Removes the favorite snapshot only; the favorite flags in article and homeArticle are not
	 * changed here.
	 */
	public void deleteFromFavorite(int itemId) {
		deleteFavorite(itemId);
	}

	/**
	 * An existing id makes db.insert return -1, which addToFavorite avoids by checking first.
	 */
	private void addFavorite(CustomHomeTo to) {
		ContentValues favorite = new ContentValues();
			favorite.put(KEY_ID, to.getId());
			favorite.put(KEY_TITLE, to.getTitle());
			favorite.put(KEY_CONTENT, to.getContent());
			favorite.put(KEY_IMAGE_URL, to.getImage());
			favorite.put(KEY_DATE, to.getDate());
			favorite.put(KEY_NAME, to.getProfileName());
			favorite.put(KEY_FAMILY, to.getProfileFamily());
			favorite.put(KEY_ICON, to.getIcon());
			favorite.put(KEY_EXPERTISE, to.getExpertise());

		db.insert(TABLE_FAVORITE, null, favorite);
	}

	private void addFavorite(ArticleTo to) {
		ContentValues favorite = new ContentValues();
			favorite.put(KEY_ID, to.getId());
			favorite.put(KEY_TITLE, to.getTitle());
			favorite.put(KEY_CONTENT, to.getArticleText());
			favorite.put(KEY_IMAGE_URL, to.getImageUrl());
			favorite.put(KEY_DATE, to.getDate());
			favorite.put(KEY_NAME, to.getAuthorTo().getAuthorName());
			favorite.put(KEY_FAMILY, to.getAuthorTo().getAuthorFamily());
			favorite.put(KEY_ICON, to.getAuthorTo().getImageUrl());
			favorite.put(KEY_EXPERTISE, to.getAuthorTo().getExpertise());

		db.insert(TABLE_FAVORITE, null, favorite);
	}

	/**
	 * Removes the snapshot row with the given id, if any.
	 */
	private void deleteFavorite(int id) {
		String deleteQuery = "delete from " + TABLE_FAVORITE + " "
				+ "where " + TABLE_FAVORITE + "." + KEY_ID + " = " + id;
		db.execSQL(deleteQuery);
	}

	/**
	 * Removes a deleted article from the fullArticle, article, homeArticle, favorite and
	 * tagOfArticles tables. Its category link and comments are kept.
	 */
	public void deleteRemovedPosts(int articleId) {
			db.delete(TABLE_FULL_ARTICLE, FULL_ARTICLE_ID + "=" +
					"'" + articleId + "'", null);
			db.delete(TABLE_ARTICLE, KEY_ID + "=" + "'" + articleId + "'",
					null);
			db.delete(TABLE_HOME_ARTICLE, HOME_ID + "=" + "'" + articleId
					+ "'", null);

			db.delete(TABLE_FAVORITE, KEY_ID + "=" + articleId, null);
			db.delete(TABLE_TAG_OF_ARTICLES, KEY_FK_ARTICLE_ID + "=" + articleId, null);
	}

	/**
	 * Returns an empty FavoriteTo when the id is not a favorite. The category name is found
	 * through the article's link, and comes back null when the link or category is missing.
	 */
	public FavoriteTo readFavoriteById(int id) {
		FavoriteTo favoriteTo = new FavoriteTo();
			String selectQuery ="select "
				+ TABLE_FAVORITE + "." + KEY_ID + ", "
				+ TABLE_FAVORITE + "." + KEY_TITLE + " , "
				+ TABLE_FAVORITE + "." + KEY_CONTENT + " , "
				+ " "
				+ TABLE_FAVORITE + "." + KEY_IMAGE_URL + " , "
				+ " "
				+ TABLE_FAVORITE + "." + KEY_DATE + ", "
				+ TABLE_FAVORITE + "." + KEY_NAME + ", "
				+ TABLE_FAVORITE + "." + KEY_FAMILY + ", "
				+ TABLE_FAVORITE + "." + KEY_ICON + " , "
				+ TABLE_FAVORITE + "." + KEY_EXPERTISE + ", "
				+ "(select "
				+ TABLE_CATEGORY + "." + KEY_CATEGORY_NAME + " "
				+ "from " + TABLE_CATEGORY + " "
				+ "where "
				+ TABLE_CATEGORY + "." + KEY_ID + " = "
				+ "(select "
				+ TABLE_ARTICLE_CATEGORY + "." + KEY_FK_CATEGORY_ID + " "
				+ "from " + TABLE_ARTICLE_CATEGORY + " "
				+ "where "
				+ TABLE_ARTICLE_CATEGORY + "." + KEY_FK_ARTICLE_ID + " = " + TABLE_FAVORITE+"."+KEY_ID
				+ ")"
				+ ") as category "

				+ " from " + TABLE_FAVORITE
				+ " where " + TABLE_FAVORITE + "." + KEY_ID + " = " + id;

			Cursor cursor = null;
			try {
				cursor = db.rawQuery(selectQuery, null);
				if (cursor.moveToFirst()) {
					favoriteTo.setId(cursor.getInt(cursor
							.getColumnIndex(KEY_ID)));
					favoriteTo.setTitle(cursor.getString(cursor
							.getColumnIndex(KEY_TITLE)));
					favoriteTo.setContent(cursor.getString(cursor
							.getColumnIndex(KEY_CONTENT)));
					favoriteTo.setImageUrl(cursor.getString(cursor
							.getColumnIndex(KEY_IMAGE_URL)));
					favoriteTo.setDate(cursor.getString(cursor
							.getColumnIndex(KEY_DATE)));
					favoriteTo.setAuthorName(cursor.getString(cursor
							.getColumnIndex(KEY_NAME)));
					favoriteTo.setAuthorFamily(cursor.getString(cursor
							.getColumnIndex(KEY_FAMILY)));
					favoriteTo.setAuthorIcon(cursor.getString(cursor
							.getColumnIndex(KEY_ICON)));
					favoriteTo.setAuthorExpertise(cursor.getString(cursor
							.getColumnIndex(KEY_EXPERTISE)));
					favoriteTo.setCategory(cursor.getString(cursor
							.getColumnIndex("category")));

				}

			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}

		return favoriteTo;
	}

	/**
	 * Lists favorites newest first by parsed date, with the category name found through each
	 * article's link.
	 */
	public ArrayList<FavoriteTo> readFavoritesForList() {
		ArrayList<FavoriteTo> favoriteTos = new ArrayList<FavoriteTo>();

			String selectQuery = "select "
					+ TABLE_FAVORITE + "." + KEY_ID + ", "
					+ TABLE_FAVORITE + "." + KEY_TITLE + ", "
					+ TABLE_FAVORITE + "." + KEY_ICON + ", "
					+ TABLE_FAVORITE + "." + KEY_IMAGE_URL + ", "
					+ "(select "
					+ TABLE_CATEGORY + "." + KEY_CATEGORY_NAME + " "
					+ "from " + TABLE_CATEGORY + " "
					+ "where "
					+ TABLE_CATEGORY + "." + KEY_ID + " = "
					+ "(select "
					+ TABLE_ARTICLE_CATEGORY + "." + KEY_FK_CATEGORY_ID + " "
					+ "from " + TABLE_ARTICLE_CATEGORY + " "
					+ "where "
					+ TABLE_ARTICLE_CATEGORY + "." + KEY_FK_ARTICLE_ID + " = " + TABLE_FAVORITE+"."+KEY_ID
					+ ")"
					+ ") as category "

					+ "from " +
					TABLE_FAVORITE + " order by dateTime(" + TABLE_FAVORITE + "." + KEY_DATE + ") desc";
			db = getWritableDatabase();
			Cursor cursor = null;
			try {
				cursor = db.rawQuery(selectQuery, null);
				if (cursor.moveToFirst()) {
					do {
						FavoriteTo to = new FavoriteTo();
						to.setId(cursor.getInt(cursor.getColumnIndex(KEY_ID)));
						to.setTitle(cursor.getString(cursor.getColumnIndex(KEY_TITLE)));
						to.setAuthorIcon(cursor.getString(cursor.getColumnIndex(KEY_ICON)));
						to.setImageUrl(cursor.getString(cursor.getColumnIndex(KEY_IMAGE_URL)));
						to.setCategory(cursor.getString(cursor.getColumnIndex("category")));
						favoriteTos.add(to);
					} while (cursor.moveToNext());
				}

			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}

		return favoriteTos;
	}

	/**
	 * The integer 1 is stored as '1' under the column's text affinity, so readers that compare
	 * favorite with '1' match it.
	 */
	public void setFavoriteFor(int id) {
			String favForHome = "update " + TABLE_HOME_ARTICLE + " "
					+ "set " + KEY_FAVORITE + "= 1 "
					+ "where " + HOME_ID + " = " + id;
			db.execSQL(favForHome);

			String favForArticle = "update " + TABLE_ARTICLE + " "
					+ "set " + KEY_FAVORITE + "= 1 "
					+ "where " + HOME_ID + " = " + id;
			db.execSQL(favForArticle);
	}

	/**
	 * The integer 0 is stored as '0', the same text as the column default.
	 */
	public void unsetFavoriteFrom(int id) {
		String favForHome = "update " + TABLE_HOME_ARTICLE + " "
				+ "set " + KEY_FAVORITE + "= 0 "
				+ "where " + HOME_ID + " = " + id;
		db.execSQL(favForHome);

		String favForArticle = "update " + TABLE_ARTICLE + " "
				+ "set " + KEY_FAVORITE + "= 0 "
				+ "where " + HOME_ID + " = " + id;
		db.execSQL(favForArticle);
	}

	/**
	 * Marks the article as liked and adds one to its like count in both tables. Nothing checks the
	 * current value first, so calling it twice adds two; unsetMyLikeFrom reverses one call.
	 */
	public void setMyLikeFor(int id) {
			String myLikeForHome = "update " + TABLE_HOME_ARTICLE + " "
					+ "set " + HOME_MY_LIKE + "= 1 "
					+ "where " + HOME_ID + " = " + id;
			db.execSQL(myLikeForHome);

			String myLikeForArticle = "update " + TABLE_ARTICLE + " "
					+ "set " + HOME_MY_LIKE + "= 1 "
					+ "where " + KEY_ID + " = " + id;
			db.execSQL(myLikeForArticle);

		String likeCountHome = "update " + TABLE_HOME_ARTICLE + " "
				+ "set " + HOME_LIKE_COUNT + "=" + HOME_LIKE_COUNT + "+1 " + "where " + HOME_ID + " = " + id;
		db.execSQL(likeCountHome);

		String likeCountArticle = "update " + TABLE_ARTICLE + " "
				+ "set " + HOME_LIKE_COUNT + "=" + HOME_LIKE_COUNT + "+1 " + "where " + KEY_ID + " = " + id;
		db.execSQL(likeCountArticle);

	}

	/**
	 * Sets myLike back to -1 and takes one from the like count in both tables.
	 */
	public void unsetMyLikeFrom(int id) {
		String myLikeForHome = "update " + TABLE_HOME_ARTICLE + " "
				+ "set " + HOME_MY_LIKE + "= -1 "
				+ "where "
				+ HOME_ID + " = " + id;
		db.execSQL(myLikeForHome);

		String myLikeForArticle = "update " + TABLE_ARTICLE + " "
				+ "set " + HOME_MY_LIKE + "= -1 "
				+ "where "
				+ KEY_ID + " = " + id;
		db.execSQL(myLikeForArticle);

		String likeCountHome = "update " + TABLE_HOME_ARTICLE + " "
				+ "set " + HOME_LIKE_COUNT + "=" + HOME_LIKE_COUNT + "-1 "
				+ "where " + HOME_ID + " = " + id;
		db.execSQL(likeCountHome);

		String likeCountArticle = "update " + TABLE_ARTICLE + " "
				+ "set " + HOME_LIKE_COUNT + "=" + HOME_LIKE_COUNT + "-1 "
				+ "where " + KEY_ID + " = " + id;
		db.execSQL(likeCountArticle);

	}

	/**
	 * Stores the quoted '1', the same value setFavoriteFor produces, but only in homeArticle.
	 */
	public void enableFavoriteHome(int id) {
		String enableQuery = "update " + TABLE_HOME_ARTICLE + " "
				+ "set " + KEY_FAVORITE + " = '1' "
				+ "where " + HOME_ID + " = " + id;
		db.execSQL(enableQuery);
		Log.i("LOG", "-------------------- enableFavoriteHome update : id : " + id);
	}

	public void disableFavoriteHome(int id) {
		String disableQuery = "update " + TABLE_HOME_ARTICLE + " "
				+ "set " + KEY_FAVORITE + " = '0' "
				+ "where " + HOME_ID + " = " + id;
		db.execSQL(disableQuery);
		Log.i("LOG", "-------------------- disableFavoriteHome update : id : " + id);
	}

	/**
	 * Stores '1' in the article table only; enableFavoriteHome handles homeArticle.
	 */
	public void enableFavoriteArticle(int id) {
		String enableQuery = "update " + TABLE_ARTICLE + " "
				+ "set " + KEY_FAVORITE + " = '1' "
				+ "where " + KEY_ID + " = " + id;
		db.execSQL(enableQuery);
		Log.i("LOG", "-------------------- enableFavoriteArticle update : id : " + id);
	}

	public void disableFavoriteArticle(int id) {
		String disableQuery = "update " + TABLE_ARTICLE + " "
				+ "set " + KEY_FAVORITE + " = '0' "
				+ "where " + KEY_ID + " = " + id;
		db.execSQL(disableQuery);
		Log.i("LOG", "-------------------- disableFavoriteArticle update : id : " + id);
	}

	// EDIT INFO
	public void updateUserData(EditProfileTo to, int id) {

		String updateProfileQuery = null;
		Object[] args = null;
		switch (id) {
			case 0:
				updateProfileQuery = "update " + TABLE_PROFILES
						+ " set age = ?"
						+ ", name = ?"
						+ ", family = ?"
						+ ", height = ?"
						+ ", bloodType = ?"
						+ ", sex = ?"
						+ " where " + TABLE_PROFILES + ".id = " + to.getProfileId();
				args = new Object[] {
						String.valueOf(to.getAge()),
						String.valueOf(to.getName()),
						String.valueOf(to.getFamily()),
						String.valueOf(to.getHeight()),
						String.valueOf(to.getBloodType()),
						String.valueOf(to.getGender()) };
				break;

			case 1:
				updateProfileQuery = "update " + TABLE_PROFILES
						+ " set age = ?"
						+ ", name = ?"
						+ ", family = ?"
						+ ", height = ?"
						+ ", bloodType = ?"
						+ ", password = ?"
						+ ", sex = ?"
						+ " where " + TABLE_PROFILES + ".id = " + to.getProfileId();
				args = new Object[] {
						String.valueOf(to.getAge()),
						String.valueOf(to.getName()),
						String.valueOf(to.getFamily()),
						String.valueOf(to.getHeight()),
						String.valueOf(to.getBloodType()),
						String.valueOf(to.getPassword()),
						String.valueOf(to.getGender()) };
				break;
			default:
				break;
		}
		db.execSQL(updateProfileQuery, args);
	}

	/**
	 * insert or replace keyed on the profile id deletes any existing row with that id and writes a
	 * new one with all four values.
	 */
	public void setEmail(EditProfileTo to) {
		String updateUserQuery = "insert or replace into " + TABLE_USER + " "
				+ "(" + KEY_ID + ", " + KEY_USERNAME + ", "
				+ KEY_PASSWORD + ", " + KEY_EMAIL + ") "
				+ "values" + " (?, ?, ?, ?)";
		db.execSQL(updateUserQuery, new Object[] {
				String.valueOf(to.getProfileId()),
				String.valueOf(to.getUsername()),
				String.valueOf(to.getPassword()),
				String.valueOf(to.getEmail()) });
	}

	/**
	 * Updates the avatar of the isDefault profile, the same as insertImageUrl.
	 */
	public void updateImageUrl(String url) {
		String updateProfileQuery = "update " + TABLE_PROFILES
				+ " set imageUrl = ? where " + TABLE_PROFILES
				+ ".isDefault = 1";
		db.execSQL(updateProfileQuery, new Object[] { String.valueOf(url) });
	}

	/**
	 * Drops the tables one by one, then deletes the database file. After the final close the
	 * static db is a closed handle, so openDB must run again before any other method.
	 */
	public void deleteAllTables() {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_PROFILES);
			Log.i("LOG", "DROP TABLE_PROFILES");
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_ARTICLE);
			Log.i("LOG", "DROP TABLE_ARTICLE");
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_ARTICLE_CATEGORY);
			Log.i("LOG", "DROP TABLE_ARTICLE_CATEGORY");
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_TAG_OF_ARTICLES);
			Log.i("LOG", "DROP TABLE_TAG_OF_ARTICLES");
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER);
			Log.i("LOG", "DROP TABLE_USER");
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_CATEGORY);
			Log.i("LOG", "DROP TABLE_CATEGORY");
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_TAG_OF_CAT);
			Log.i("LOG", "DROP TABLE_TAG_OF_CAT");
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_AUTHOR);
			Log.i("LOG", "DROP TABLE_AUTHOR");
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_EXPERTISE);
			Log.i("LOG", "DROP TABLE_EXPERTISE");
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_AUTHOR_EXPERTISE);
			Log.i("LOG", "DROP TABLE_AUTHOR_EXPERTISE");
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_HOME_ARTICLE);
			Log.i("LOG", "DROP TABLE_HOME_ARTICLE");
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_SEARCH);
			Log.i("LOG", "DROP TABLE_SEARCH");
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_FULL_ARTICLE);
			Log.i("LOG", "DROP TABLE_FULL_ARTICLE");
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAVORITE);
			Log.i("LOG", "DROP TABLE_FAVORITE");
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_COMMENTS);
			Log.i("LOG", "DROP TABLE_COMMENTS");
			G.currentActivity.deleteDatabase(DATABASE_NAME);
			Log.i("LOG", "-----------" +
					"----------------------delete database");
		db.close();
	}

	/**
	 * Sets favorite to "1" on articles that are stored as favorites, changing the given objects in
	 * place, and returns a new list holding the same objects in the same order.
	 */
	public ArrayList<ArticleTo> checkFavorite(ArrayList<ArticleTo> articleTos) {
		ArrayList<ArticleTo> ats = new ArrayList<ArticleTo>();
		for (int i = 0; i < articleTos.size(); i++) {
			ArticleTo articleTo = articleTos.get(i);
			Cursor c = null;
			try {
				c = db.rawQuery("select " + KEY_FAVORITE + " from " + TABLE_ARTICLE + " where " + KEY_ID + "='" + articleTo.getId() + "' and " + KEY_FAVORITE + "='1'", null);
				if (c.moveToFirst()) {
					articleTo.setFavorite("1");
				}
				ats.add(articleTo);
			} finally {
				if (c != null)
					c.close();
			}
		}

		return ats;
	}
}
