/*
 * Wraps the requests the app sends to its JSON web service and mirrors many of the replies into
 * local storage. Each method builds a JSONObject from its arguments and from stored login data
 * (MySharePreference fields or PreferencesManager). It posts that object through
 * getPostResponseFromNetwork, which returns either the reply body or a sentinel code string, then
 * parses the reply into model objects such as ArticleTo, HomeTo, MoshavereTo or Document. Parsed
 * data is written through DataBaseHandler, usually opened, used and closed within the same call,
 * and the outcome comes back as a Response built from a code string plus a payload whose type
 * varies by method. The shared state is the static likeTimeHelper flag, which shortens the connect
 * timeout for a single request, and the dbHandler field that instance methods reassign on each
 * call.
 */
package com.cysatro.on_sho.webservice;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import com.cysatro.on_sho.G;
import com.cysatro.on_sho.classes.ArticleTo;
import com.cysatro.on_sho.classes.AuthorTo;
import com.cysatro.on_sho.classes.Category;
import com.cysatro.on_sho.classes.CategoryTo;
import com.cysatro.on_sho.classes.CustomHomeTo;
import com.cysatro.on_sho.classes.Document;
import com.cysatro.on_sho.classes.EditProfileTo;
import com.cysatro.on_sho.classes.FullArticleStruct;
import com.cysatro.on_sho.classes.HomeTo;
import com.cysatro.on_sho.classes.MoshavereDialogTo;
import com.cysatro.on_sho.classes.MoshavereTo;
import com.cysatro.on_sho.classes.NotificationClass;
import com.cysatro.on_sho.classes.Profile;
import com.cysatro.on_sho.classes.SpecialitySection;
import com.cysatro.on_sho.classes.StructComment;
import com.cysatro.on_sho.classes.TagOfCat;
import com.cysatro.on_sho.storage.DataBaseHandler;
import com.cysatro.on_sho.storage.PreferencesManager;
import com.cysatro.on_sho.tools.MySharePreference;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mixes static methods, which can be called without an instance (login, documents, notifications,
 * the raw POST helper), with instance methods that keep their DataBaseHandler in the dbHandler
 * field. That field therefore holds only the handler of the most recent instance call. Response
 * codes are plain strings, and the same string can mean different things in different methods, so
 * each method's own code list below is the one that applies.
 */
public class RequestManager {


    /**
     * Returned by getPostResponseFromNetwork when the request throws anything other than a
     * timeout. Several methods also use the literal "-2" as their own Response code;
     * setFavArticle, for example, returns it for an article the server reports as removed.
     */
    public static final String REQUEST_FAIL = "-2";
    /**
     * resetPass returns this "-4" as its Response code when getPostResponseFromNetwork yields
     * REQUEST_FAIL or REQUEST_TIME_OUT. The profile method returns the same literal "-4" for any
     * parse or storage exception, so the code's meaning depends on the method.
     */
    public static final String REQUEST_FAIL_DUPLICATE_EMAIL = "-4";
    public static final String REQUEST_FAIL_UNKNOWN_USERNAME = "-3";
    public static final String REQUEST_SUCCESS = "1";
    /**
     * Produced by getPostResponseFromNetwork on SocketTimeoutException or ConnectTimeoutException,
     * and also on a non-200 status while likeTimeHelper is set. getFeeds passes it on unchanged as
     * its Response code when the request fails or times out.
     */
    public static final String REQUEST_TIME_OUT = "-10";//timeout
    public static final String UNKNOWN_ERROR = "-100";
    public static final String USER_NAME_AND_PASSWORD_NOT_MATCH = "-5";
    /**
     * Reassigned by instance methods before each local database write, either to
     * DataBaseHandler.getInstance(context) or, in getCategories, to a new DataBaseHandler. Static
     * methods use local variables instead because they cannot reach this field.
     */
    private DataBaseHandler dbHandler;
    /**
     * Assigned only in signUpFirstStep, where it stores the sms_number from a successful reply.
     */
    private PreferencesManager preferencesManager;

    /**
     * Logs in with a mobile number and password and, on success, syncs reference data locally
     * before returning the Profile. Codes: "0" when the helper returns REQUEST_FAIL or
     * REQUEST_TIME_OUT, "-1" when the reply's login is false, "1" with the Profile on success, and
     * "-4" for any JSONException or other exception raised while parsing or storing. The steps run
     * in a fixed order: speciality sections, then categories with their tags, then the profile row
     * and login session. A failure partway through keeps the rows already written.
     */
    public static Response profile(final String mobile, final String password) {
        // Created before the request so that the login session can be written once the profile row
        // is stored.
        PreferencesManager pref = new PreferencesManager(G.context);

        try {
            JSONObject requestObject = new JSONObject();
            requestObject.put("mobile", mobile);
            requestObject.put("password", password);
            // Sends only mobile and password. The reply must be a JSON object with a boolean login
            // and, when login is true, the arrays speciality_sections, category and profile.
            String result = getPostResponseFromNetwork(WebserviceUrl.WebserviceProfile, requestObject.toString());

            // The two sentinel strings are caught here before parsing. An empty string from a
            // non-200 reply is not caught here; it makes the JSONObject constructor throw and the
            // method returns "-4".
            if (result.equals(REQUEST_FAIL) || result.equals(REQUEST_TIME_OUT)) {
                return new Response("0", null);
            } else {
                JSONObject jsonReturnedObject = new JSONObject(result);
                boolean login = jsonReturnedObject.getBoolean("login");
                if (!login) {
                    return new Response("-1",null);
                } else {
                    // read the speciality sections
                    JSONArray jsonSpecialitySectionArray = jsonReturnedObject.getJSONArray("speciality_sections");
                    if (login) {
                        // Speciality sections are upserted by id: selectId decides between
                        // updateSpecialitySection and addSpecialitySection, so logging in twice
                        // with the same reply leaves one row per id. Sections missing from the
                        // reply stay stored, unlike categories below, which are pruned.
                        DataBaseHandler db2 = DataBaseHandler.getInstance(G.context);
                        db2.openDB();
                        SpecialitySection specialitySection;
                        JSONObject jsonReturnSpecialitySection;
                        int specialitySectionId;
                        String specialitySectionName;
                        for (int i = 0; i < jsonSpecialitySectionArray.length(); i++) {
                            specialitySection = new SpecialitySection();
                            jsonReturnSpecialitySection = jsonSpecialitySectionArray.getJSONObject(i);
                            // getInt and getString throw JSONException when a key is missing,
                            // which aborts the whole login with "-4" while the sections stored so
                            // far remain.
                            specialitySectionId = jsonReturnSpecialitySection.getInt("id");
                            specialitySectionName = jsonReturnSpecialitySection.getString("name");
                            if (db2.selectId("speciality_section", specialitySectionId)) {
                                // update
                                specialitySection.setSpecialitySectionName(specialitySectionName);
                                specialitySection.setId(specialitySectionId);
                                db2.updateSpecialitySection(specialitySection);
                            } else {
                                //insert
                                specialitySection.setSpecialitySectionName(specialitySectionName);
                                specialitySection.setId(specialitySectionId);
                                db2.addSpecialitySection(specialitySection);
                            }
                        }
                        db2.closeDB();
                    }

                    // Read only after every speciality section has been written. A reply without a
                    // category array therefore still leaves the sections stored while the call
                    // returns "-4".
                    JSONArray jsonCategoriesArray = jsonReturnedObject.getJSONArray("category");

                    if (login) {
                        DataBaseHandler db4 = DataBaseHandler.getInstance(G.context);
                        db4.openDB();
                        Category category;
                        JSONObject jsonReturnCategory;
                        int categoryId;
                        String categoryName, categoryIcon;
                        // Collects every category id seen in this reply. After the loop, any
                        // stored category whose id is not in this list is deleted.
                        ArrayList<Integer> newCtgs=new ArrayList<Integer>();
                        for (int i = 0; i < jsonCategoriesArray.length(); i++) {
                            category = new Category();
                            jsonReturnCategory = jsonCategoriesArray.getJSONObject(i);
                            categoryId = jsonReturnCategory.getInt("id");
                            categoryName = jsonReturnCategory.getString("name");
                            categoryIcon = jsonReturnCategory.getString("icon");
                            // The tags array is required for each category, even when empty. Both
                            // branches rebuild the whole tag list and attach it to the Category
                            // before the update or insert.
                            JSONArray tagArr= jsonReturnCategory.getJSONArray("tags");
                            if (db4.selectId("category", categoryId)) {
                                Log.i("TAGG",categoryId+" exists");
                                //update
                                category.setId(categoryId);
                                category.setCategoryName(categoryName);
                                category.setIcon(categoryIcon);
                                ArrayList<TagOfCat> tags = new ArrayList<>();
                                for (int t = 0; t < tagArr.length(); t++) {

                                    JSONObject tagObj = tagArr.getJSONObject(t);
                                    TagOfCat tag = new TagOfCat();
                                    tag.setId(tagObj.getInt("id"));
                                    tag.setTagName(tagObj.getString("name"));
                                    // TagOfCat keeps the owning category id as a String, hence the
                                    // conversion from the int id.
                                    tag.setCategoryId(String.valueOf(categoryId));
                                    tags.add(tag);
                                }
                                category.setTags(tags);
                                db4.updateCategory(category);
                            } else {
                                Log.i("TAGG",categoryId+" dont exists");
                                category.setId(categoryId);
                                category.setCategoryName(categoryName);
                                category.setIcon(categoryIcon);
                                ArrayList<TagOfCat> tags = new ArrayList<>();
                                for (int t = 0; t < tagArr.length(); t++) {

                                    JSONObject tagObj = tagArr.getJSONObject(t);
                                    TagOfCat tag = new TagOfCat();
                                    tag.setId(tagObj.getInt("id"));
                                    tag.setTagName(tagObj.getString("name"));
                                    tag.setCategoryId(String.valueOf(categoryId));
                                    tags.add(tag);
                                }
                                category.setTags(tags);
                                db4.addCategory(category);
                            }

                            newCtgs.add(categoryId);
                        }

                        // Prunes categories the server no longer lists. Example: stored ids 1, 2
                        // and 3 with a reply listing 1 and 3 give newCtgs [1, 3], so only category
                        // 2 is passed to removeCategory. An empty category array in the reply
                        // removes every stored category.
                        ArrayList<CategoryTo> oldCtgs = db4.getCategories();
                        for (int k = 0; k < oldCtgs.size(); k++) {
                            if (!newCtgs.contains(oldCtgs.get(k).getId())) {
                                db4.removeCategory(oldCtgs.get(k).getId());
                            }
                        }

                        db4.closeDB();
                    }
                    // Parsed after the categories are committed. The first element of this array
                    // is taken as the logged-in profile; an empty array throws JSONException and
                    // returns "-4" after sections and categories were already stored.
                    JSONArray jsonProfileArray = jsonReturnedObject.getJSONArray("profile");

                    DataBaseHandler db = null;
                    Profile profile;
                    if (login) {
                        profile = new Profile();
                        JSONObject jsonReturnProfile = jsonProfileArray.getJSONObject(0);
                        int id = jsonReturnProfile.getInt("id");
                        profile.setId(id);
                        if (jsonReturnProfile.getString("username") != null) {
                            profile.setUsername(jsonReturnProfile.getString("username"));
                        }
                        // Mobile and password are copied from the method arguments, not from the
                        // reply, so the stored profile holds the credentials that were sent.
                        profile.setMobile(mobile);
                        profile.setPassword(password);
                        if (jsonReturnProfile.getString("email") != null) {
                            profile.setEmail(jsonReturnProfile.getString("email"));
                        }
                        db = DataBaseHandler.getInstance(G.context);
                        // Errors while storing the profile or the session are only printed. The
                        // method still returns "1" with the Profile, so a successful result does
                        // not prove that the local row or the session was written.
                        try {
                            db.openDB();

                            // Upsert by id against the profiles table, the same pattern as the
                            // sections and categories above.
                            if (db.selectId("profiles", id)) {
                                db.updateProfile(profile);
                            } else {
                                db.addProfile(profile);
                            }
                            db.closeDB();
                            // Runs only after the profile row is written and the handler closed.
                            // The first argument is the literal "1", and username and email are
                            // read again from the reply rather than from the Profile object.
                            pref.createLoginSession("1", mobile, password, id,
                                    jsonReturnProfile.getString("username"), jsonReturnProfile.getString("email"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        return new Response("1", profile);

                    } else {

                        return new Response("-5",null);
                    }


                }
            }

        } catch (JSONException e) {
            Log.i("TAG", "Json Exception");
            e.printStackTrace();
            // A malformed or incomplete reply, including any missing key, lands here and yields
            // "-4" with no Profile.
            return new Response("-4", null);
        } catch (Exception e) {
            Log.i("TAG", "Unknown");
            e.printStackTrace();
            // Other runtime failures, such as a database error outside the inner try, share the
            // "-4" code, so a caller cannot tell them apart from a JSON error.
            return new Response("-4",null);
        }


    }

    /**
     * Single-use flag read by getPostResponseFromNetwork. When it is true, the next request uses a
     * 400 ms connect timeout instead of 7000 ms, and a non-200 status is reported as
     * REQUEST_TIME_OUT. It is static, so it applies to whichever request next runs through the
     * helper; the helper's finally block clears it.
     */
    private static boolean likeTimeHelper = false;

    /**
     * Posts params as a UTF-8 JSON body to WebRequestUrl with a new DefaultHttpClient and returns
     * the body of a 200 reply as one string. Exceptions are caught here rather than passed to the
     * caller: timeouts give REQUEST_TIME_OUT, other exceptions give REQUEST_FAIL, and a non-200
     * status gives "" (or REQUEST_TIME_OUT while likeTimeHelper is set). Callers that parse the
     * result directly get a JSONException for any of these, because none of them is a JSON object.
     */
    public static String getPostResponseFromNetwork(String WebRequestUrl, final String params) {
        Log.i("LOG", ">>>>>>>>>>>>>>>> request : " + WebRequestUrl);
        String result = "";
        InputStream inStream = null;
        BufferedReader buReader = null;
        StringBuilder sBuilder = null;
        try {
            HttpParams httpParams = new BasicHttpParams();
            // Turns off Nagle's algorithm so the small JSON request is sent without waiting to
            // batch bytes.
            HttpConnectionParams.setTcpNoDelay(httpParams, true);

            // The short connect timeout applies only to a request made while setLikeArticle's flag
            // is set. Every other request gets 7 seconds to connect.
            if (!likeTimeHelper) {
                HttpConnectionParams.setConnectionTimeout(httpParams, 7000);
            } else {
                HttpConnectionParams.setConnectionTimeout(httpParams, 400);
            }
            // A read timeout of 60 seconds of inactivity, the same for every request. A stalled
            // reply can therefore block the calling thread for up to a minute per wait.
            HttpConnectionParams.setSoTimeout(httpParams, 60000);
            HttpClient httpClient = new DefaultHttpClient(httpParams);
            HttpPost request = new HttpPost(WebRequestUrl);
            StringEntity se;
            // A null params sends a POST with no body. Otherwise the string is sent as it is,
            // encoded as UTF-8, with Content-Type application/json.
            if (params != null) {
                se = new StringEntity(params, "UTF-8");
                se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
                request.setEntity(se);

            }

            HttpResponse response = httpClient.execute(request);

            // Only status 200 is read. Any other status discards the body, so error details from
            // the server never reach the caller.
            if (response.getStatusLine().getStatusCode() == 200) {
                HttpEntity responseEntity = response.getEntity();
                inStream = responseEntity.getContent();
                // The 32 passed here is the reader's buffer size in characters, not a limit on
                // line or body length.
                buReader = new BufferedReader(new InputStreamReader(inStream, "UTF-8"), 32);
                sBuilder = new StringBuilder();

                String line = null;
                // readLine strips line terminators, so a multi-line reply is joined into a single
                // line. This makes no difference to JSON, but it changes any body that depends on
                // its newlines.
                while ((line = buReader.readLine()) != null) {
                    sBuilder.append(line);
                }
                inStream.close();
                // Writes the whole reply body to standard error, in addition to the log line after
                // the try.
                System.err.println("==>" + sBuilder.toString());
                result = sBuilder.toString();
            } else if (likeTimeHelper) {
                result = REQUEST_TIME_OUT;
            } else {
                // A non-200 reply without the flag returns the empty string, which most callers
                // then pass to new JSONObject.
                result = "";
            }

        } catch (Exception e) {
            // Both the read timeout and the connect timeout map to REQUEST_TIME_OUT, including a
            // connect that exceeds the 400 ms like setting.
            if (e instanceof SocketTimeoutException || e instanceof ConnectTimeoutException) {
                result = REQUEST_TIME_OUT;
            } else if (e instanceof UnsupportedEncodingException || e instanceof IllegalStateException
                    || e instanceof UnsupportedEncodingException || e instanceof IOException) {
                Log.i("LOG", "e.getMessage() : " + e.getMessage());

                // I/O and state errors, such as an unknown host or a refused connection, map to
                // REQUEST_FAIL after their message is logged.
                result = REQUEST_FAIL;
                e.printStackTrace();
            } else {
                // Any other exception also yields REQUEST_FAIL, so the caller sees one code for
                // every failure that is not a timeout.
                result = REQUEST_FAIL;
                e.printStackTrace();
            }
        } finally {
            // Clearing the flag in finally means the short setting is dropped once this request
            // ends, whether it succeeded, timed out or failed.
            if (likeTimeHelper)
                likeTimeHelper = false;
        }
        // The log before the request shows only the URL; this line shows the body or the sentinel
        // returned.
        Log.i("LOG", ">>>>>>>>>>>>>>>> output : " + result + "\n--------------------------------------------------------");
        return result;
    }

    /**
     * Returns the constant "1" without contacting the server.
     */
    public static String updateAlert (){
        return "1";
    }

    /**
     * Uploads one image document for the stored user and, on success, records it in the local
     * document table. Returns 1 when the server accepts the file and the row is inserted, 0 when
     * the reply's login is false, and -1 otherwise. The -1 case covers a file that cannot be
     * opened, a reply that cannot be parsed, success being false, and anything else that throws.
     */
    public static int uploadUserDocuments (final Document document){
        //initialize requirements
        int status = 0;
        Bitmap bitmapImage=null;
        String username=null;
        String password=null;
        String profile_id=null;
        //get logged in user username and password from preferences
        PreferencesManager pm = new PreferencesManager(G.context);
        final HashMap<String, String> userProfile;
        userProfile = pm.userDetails();
        // Picks username, password and profileId out of the stored user details by key. A missing
        // key leaves its variable null; JSONObject.put treats a null value as removing the key, so
        // that field is left out of the request. A null profileId also fails later at
        // Integer.parseInt.
        for (Map.Entry<String, String> mapProfile : userProfile.entrySet()) {
            if (mapProfile.getKey().equals("username"))
                username = mapProfile.getValue();
            else if (mapProfile.getKey().equals("password"))
                password = mapProfile.getValue();
            else if (mapProfile.getKey().equals("profileId"))
                profile_id = mapProfile.getValue();
        }
        //convert File to Bitmap and Bitmap To String
        try {
            // Reads the file at the path in getFileName and decodes it with BitmapFactory. Only
            // FileNotFoundException is caught here, returning -1 before any network call. A file
            // that exists but is not an image decodes to null, and that null is what reaches
            // encodeTobase64.
            bitmapImage = BitmapFactory.decodeStream(new FileInputStream(new File(document.getFileName())));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return -1;
        }

        DocumentUploader documentUploader = new DocumentUploader(G.context);
        //build request(s) parameters
        JSONObject jObject;
        String result;
        try {
            jObject = new JSONObject();
            jObject.put("profile_id", profile_id);
            jObject.put("username", username);
            jObject.put("password", password);
            // The file type is everything after the last dot of the path, so "/sdcard/scan.jpg"
            // gives "jpg". A path without a dot gives lastIndexOf -1, and substring(0) then sends
            // the whole path as the type.
            jObject.put("file_type", document.getFileName().substring(document.getFileName().lastIndexOf(".") + 1));
            // The decoded bitmap is re-encoded by DocumentUploader; the original file bytes are
            // not sent.
            jObject.put("file", documentUploader.encodeTobase64(bitmapImage));
            // Document name and provider are sent as Base64 of their UTF-8 bytes via
            // changedBase64, while the reference date goes unencoded.
            jObject.put("doc_name", changedBase64(document.getFileExchanged()));
            jObject.put("doc_provider", changedBase64(document.getProvider()));
            jObject.put("doc_ref_date", document.getDate());
            jObject.put("debug",1);
            //send request to uploud file
            result = RequestManager.getPostResponseFromNetwork(WebserviceUrl.WebServiceUploudDocument, jObject.toString());
            // Sentinel results such as "-2" or "" are not JSON objects, so parsing throws and the
            // method returns -1.
            jObject = new JSONObject(result);
            //manage the returned object from server
            if (!jObject.getBoolean("login")) {
                // A rejected login returns 0 before success is read, so the reply needs no success
                // key in that case.
                status = 0;
            } else if (jObject.getBoolean("success")){

                ////get the result and insert into document table to Database

                JSONObject jsonReturned;
                // The datetime value is discarded, but getString still requires the key. A reply
                // without it throws and returns -1, even when success is true.
                jObject.getString("datetime");
                jsonReturned = jObject.getJSONObject("document");
                int documentId = jsonReturned.getInt("id");
                String documentFileURL = jsonReturned.getString("file");
                String documentFileURLSmall = jsonReturned.getString("file_url");
                //set the require informations to Document Class
                document.setId(documentId);
                // profile_id came from preferences as a String. A missing value makes parseInt
                // throw NumberFormatException, which the catch below turns into -1, and no row is
                // stored.
                document.setFkProfileId(Integer.parseInt(profile_id));
                // The local path is replaced by the server's file value before insertion, so the
                // stored row holds that value instead of the local path.
                document.setFileName(documentFileURL);
                //get database connection to insert returned information from server
                DataBaseHandler db = DataBaseHandler.getInstance(G.context);
                // The database is opened only after every reply field has been read, so a parse
                // error leaves the local table untouched.
                db.openDB();
                //insert
                db.addDocument(document);
                db.closeDB();
                //set status success
                status = 1;
            }else {
                status = -1;
            }

        } catch (JSONException e) {
            e.printStackTrace();
            status = -1;
        }catch (Exception e) {
            e.printStackTrace();
            status = -1;
        }
        return status;
    }

    /**
     * Fetches the stored user's documents from the server and returns them without writing
     * anything locally. Codes: "1" with a List<Document>, "-1" with a message string when login is
     * false, and "0" with the string "exception" for any failure. Sentinel results from the
     * network helper also end in "0".
     */
    public static Response getDocumentInformation (){
        String username= null;
        String password= null;
        String profile_id= null;
        //get logged in user username and password from preferences
        PreferencesManager pm = new PreferencesManager(G.context);
        final HashMap<String, String> userProfile;
        userProfile = pm.userDetails();
        for (Map.Entry<String, String> mapProfile : userProfile.entrySet()) {
            if (mapProfile.getKey().equals("username"))
                username = mapProfile.getValue();
            else if (mapProfile.getKey().equals("password"))
                password = mapProfile.getValue();
            else if (mapProfile.getKey().equals("profileId"))
                profile_id = mapProfile.getValue();
        }

        String result;

        List<Document> documents = new ArrayList<>();
        Response response;
        //build request(s) parameters
        try {
            JSONObject requestObject = new JSONObject();
            requestObject.put("username", username);
            requestObject.put("password", password);
            // String.valueOf on a null profile_id yields the text "null", so this key is still
            // sent. Username and password, by contrast, are dropped by put when they are null.
            requestObject.put("profile_id", String.valueOf(profile_id));
            requestObject.put("last_update",0);
            requestObject.put("debug",1);
            //send request to receive all documents
            result = getPostResponseFromNetwork(WebserviceUrl.WebServiceGetDocument, requestObject.toString());
            //manage the returned object from server
            JSONObject jsonObject = new JSONObject(result);
            // datetime and documents are read before login is checked. A login-false reply that
            // omits either key therefore throws and returns "0" rather than "-1".
            boolean login = jsonObject.getBoolean("login");
            String datetime = jsonObject.getString("datetime");
            JSONArray jsonDocumentsArray = jsonObject.getJSONArray("documents");
            if (!login) {
                response = new Response("-1","wrong username or password");
            } else {

                //Add All Document to the List DocumentTo

                Document document;
                JSONObject jsonReturnDocument;

                for (int i = 0; i < jsonDocumentsArray.length(); i++) {

                    document = new Document();
                    jsonReturnDocument = jsonDocumentsArray.getJSONObject(i);
                    document.setId(jsonReturnDocument.getInt("id"));
                    document.setFileName(jsonReturnDocument.getString("file"));
                    document.setFileType(jsonReturnDocument.getString("file_type"));
                    document.setFileExchanged(jsonReturnDocument.getString("name"));
                    document.setProvider(jsonReturnDocument.getString("provider"));
                    // Every document is tagged with the locally stored profile id, not a value
                    // from the reply. A null id throws NumberFormatException here, which the catch
                    // turns into "0".
                    document.setFkProfileId(Integer.parseInt(profile_id));
                    document.setDate(jsonReturnDocument.getString("ref_date"));
                    documents.add(document);
                }
                response = new Response("1",documents);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("TAG", "error when get documents from webservice");
            response = new Response("0","exception");
        }

        return response;
    }


    /*
Base 64 Converter
*/
    public static String changedBase64(String str) {
        byte[] data = null;
        try {
            // Encodes the UTF-8 bytes of str. A null str throws NullPointerException here, which
            // the UnsupportedEncodingException catch does not handle.
            data = str.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        // Base64.DEFAULT wraps output lines at 76 characters and ends with a newline, so the
        // server receives those line breaks as part of the value. Example: "ab" is the bytes 0x61
        // 0x62 and encodes to "YWI=" followed by a newline.
        return Base64.encodeToString(data, Base64.DEFAULT);
    }

/**
 * Downloads the user's consultations, each with its list of answers, and stores them with
 * insertConsultationsList. Returns "-1", false when login is false and "0", false on a
 * JSONException. Otherwise it returns "1", true, even when there were no items or the database
 * write failed.
 */
public Response getConsultationList(Context context, int maxId, String lastUpdate) {
    ArrayList<MoshavereTo> moshavereTos = new ArrayList<>();
    ArrayList<MoshavereDialogTo> dialogTos = new ArrayList<>();
    JSONObject jObject, consultation;
    // Credentials come from MySharePreference's username and password fields. Several other
    // methods here send its mobile field instead.
    MySharePreference preference = new MySharePreference();
    boolean login = true;
    String result;
    int profileId;

    try {
        jObject = new JSONObject();
        jObject.put("username", preference.username);
        jObject.put("password", preference.password);
        jObject.put("debug", "1");

        // Endpoint names are appended to WebserviceUrl.WebServiceAddress. The request carries only
        // credentials, so the server alone decides which consultations are returned.
        result = getPostResponseFromNetwork(WebserviceUrl.WebServiceAddress + "consultation_list", jObject.toString());
        if (result.equals(REQUEST_FAIL) && result.equals(REQUEST_TIME_OUT)) {
            return new Response("0", false);
        } else {
            JSONObject jResultObject = new JSONObject(result);
            if (jResultObject != null && jResultObject.length() > 0) {

                boolean status = false;

                login = jResultObject.getBoolean("login");

                if (!login) {
                    return new Response("-1", false);
                } else {
                    // items must be present when login is true. An empty array sets status false,
                    // and nothing is stored.
                    JSONArray items = jResultObject.getJSONArray("items");
                    if (items != null && items.length() > 0) {
                        for (int i = 0; i < items.length(); i++) {
                            MoshavereTo moshavereTo = new MoshavereTo();
                            // A new list for each consultation, so no list object is shared
                            // between two consultations' answers.
                            dialogTos = new ArrayList<>();
                            consultation = items.getJSONObject(i);
                            moshavereTo.setId(consultation.getInt("consultation_id"));
                            moshavereTo.setMedical_section_id(consultation.getInt("medical_section_id"));
                            profileId = consultation.getInt("profile_id");
                            moshavereTo.setProfileId(profileId);
                            moshavereTo.setDate(consultation.getString("created"));
                            JSONArray answers = consultation.getJSONArray("answers");
                            for (int j = 0; j < answers.length(); j++) {
                                JSONObject answerObject = answers.getJSONObject(j);
                                MoshavereDialogTo dialogTo = new MoshavereDialogTo();
                                Document document = new Document();
                                dialogTo.setId(answerObject.getInt("answer_id"));
                                dialogTo.setConsultation_id(consultation.getInt("consultation_id"));
                                dialogTo.setMessage(answerObject.getString("message"));
                                // is_user_message becomes the string "1" for the user's own
                                // messages and "0" for the others.
                                if (answerObject.getBoolean("is_user_message")) {
                                    dialogTo.setIs_question("1");
                                } else {
                                    dialogTo.setIs_question("0");
                                }
                                // org.json's getString returns the text "null" for a JSON null, so
                                // this string comparison detects answers without a document; those
                                // get a Document with id 0. Otherwise the id string must parse as
                                // an integer, or NumberFormatException escapes the method, since
                                // only JSONException is caught.
                                if (!answerObject.getString("document_id").equals("null")) {
                                    document.setId(Integer.parseInt(answerObject.getString("document_id")));
                                    document.setFileName(answerObject.getString("document"));
                                    document.setFkProfileId(profileId);
                                } else {
                                    document.setId(0);
                                }
                                dialogTo.setDocument(document);
                                dialogTo.setDate(answerObject.getString("created"));
                                // A missing or non-object doctor makes getJSONObject throw. That
                                // is caught here, leaving the answer without an author instead of
                                // failing the whole list.
                                try {
                                    JSONObject doctorObject = answerObject.getJSONObject("doctor");
                                    if (!doctorObject.equals(null)) {
                                        AuthorTo authorTo = new AuthorTo();
                                        authorTo.setId(doctorObject.getInt("doctor_user_id"));
                                        authorTo.setAuthorName(doctorObject.getString("first_name"));
                                        authorTo.setAuthorFamily(doctorObject.getString("last_name"));
                                        authorTo.setImageUrl(doctorObject.getString("photo"));
                                        authorTo.setExpertise(doctorObject.getString("expertise"));
                                        dialogTo.setAuthor(authorTo);
                                    }
                                } catch (Exception e) {
                                    dialogTo.setAuthor(null);
                                }

                                dialogTos.add(dialogTo);
                            }
                            moshavereTo.setDialogTos(dialogTos);
                            moshavereTos.add(moshavereTo);
                            // status becomes true as soon as any consultation is parsed, and it
                            // gates the database write below.
                            status = true;
                        }

                    } else {
                        status = false;
                    }
                }

                if (status) {
                    try {
                        dbHandler = DataBaseHandler.getInstance(context);
                        dbHandler.openDB();
                        dbHandler.insertConsultationsList(moshavereTos);
                        dbHandler.closeDB();
                    } catch (Exception e) {
                        // Storage errors are only printed; the method still reports "1", true.
                        e.printStackTrace();
                    }
                }
            }
        }

    } catch (JSONException e) {
        e.printStackTrace();
        return new Response("0", false);
    }

    return new Response("1", true);
}

/**
 * Opens a consultation on the server and, when the server returns a consultation id, stores the
 * question locally. Returns "-1", false for a rejected login and "0", false on a JSONException or
 * a database error. Otherwise it returns "1" with saved, which is true only if the local insert
 * ran.
 */
public Response sendConsultation(Context context, String isPrivate, int profileId, int sectionId, String question, int documentId) {
    JSONObject object;
    boolean login;
    String result;
    String datetime = "";
    int consultationId = 0;
    int answerId = 0;
    MySharePreference preference = new MySharePreference();
    boolean saved = false;
    try {
        object = new JSONObject();
        object.put("mobile", preference.mobile);
        object.put("password", preference.password);
        // The profile id sent to the server is MySharePreference.profile_id; the profileId
        // argument is used only for the local row.
        object.put("profile_id", preference.profile_id);
        object.put("medical_section_id", sectionId);
        // The question goes to the server Base64-encoded, while the plain text is what gets stored
        // locally.
        object.put("message", changedBase64(question));
        // Zero means no attachment, so document_id is left out rather than sent as 0.
        if (documentId != 0) {
            object.put("document_id", documentId);
        }
        object.put("debug", 1);
        result = getPostResponseFromNetwork(WebserviceUrl.WebServiceAddress + "consultation_request", object.toString());
        if (result.equals(REQUEST_FAIL) && result.equals(REQUEST_TIME_OUT)) {
            return new Response("0", false);
        } else {
            JSONObject jResult = new JSONObject(result);
            if (jResult != null && jResult.length() > 0) {
                login = jResult.getBoolean("login");
                if (!login) {
                    return new Response("-1", false);

                } else {
                    datetime = jResult.getString("datetime");
                    boolean success = jResult.getBoolean("success");
                    if (success) {
                        JSONObject resultValue = jResult.getJSONObject("result");
                        // Both ids stay 0 when success is false, and a consultationId of 0 skips
                        // the local insert below.
                        consultationId = resultValue.getInt("consultation_id");
                        answerId = resultValue.getInt("answer_id");
                    }
                }
                try {
                    if (consultationId != 0 && !datetime.equals(null)) {
                        dbHandler = DataBaseHandler.getInstance(context);
                        dbHandler.openDB();
                        // isPrivate is not part of the request and is only stored locally. The
                        // trailing "1" matches the is_question value this class uses for the
                        // user's own messages.
                        dbHandler.insertConsultation(answerId, profileId, sectionId, documentId, isPrivate, datetime, consultationId, question, "1");
                        dbHandler.closeDB();
                        saved = true;
                    }

                } catch (Exception e) {
                    return new Response("0", false);
                }
            }

        }

    } catch (JSONException e) {
        e.printStackTrace();
        return new Response("0", false);
    }
    return new Response("1", saved);
}

/**
 * Appends a user message to an existing consultation and mirrors it into the local dialog table.
 * Returns "-1", false for a rejected login, and "0", false when success is false, on a
 * JSONException, or on a database error. Otherwise it returns "1", true.
 */
public Response sendMessage(Context context, String message, int documentId, int consultationId) {
    JSONObject object;
    boolean login;
    String result;
    int answerId = 0;
    MySharePreference preference = new MySharePreference();
    try {
        object = new JSONObject();
        object.put("mobile", preference.mobile);
        object.put("password", preference.password);
        object.put("message", changedBase64(message));
        object.put("consultation_id", consultationId);
        if (documentId != 0) {
            object.put("document_id", documentId);
        }
        object.put("debug", "1");
        result = getPostResponseFromNetwork(WebserviceUrl.WebServiceAddress + "consultation_answer", object.toString());
        if (result.equals(REQUEST_FAIL) && result.equals(REQUEST_TIME_OUT)) {
            return new Response("0", false);
        } else {
            JSONObject jResult = new JSONObject(result);
            if (jResult != null || jResult.length() > 0) {
                login = jResult.getBoolean("login");
                if (!login) {
                    return new Response("-1", false);
                } else {
                    boolean success = jResult.getBoolean("success");
                    if (success) {
                        // The server's inserted_id becomes the local dialog id.
                        answerId = jResult.getInt("inserted_id");
                        String date = jResult.getString("datetime");

                        try {
                            if (consultationId != 0 && !date.equals(null)) {
                                dbHandler = DataBaseHandler.getInstance(context);
                                MoshavereDialogTo dialogTo = new MoshavereDialogTo();
                                dialogTo.setId(answerId);
                                dialogTo.setConsultation_id(consultationId);
                                dialogTo.setMessage(message);
                                dialogTo.setDate(date);
                                // Marked "1" because the message is the user's own, the same flag
                                // getConsultationList derives from is_user_message.
                                dialogTo.setIs_question("1");
                                // Only a nonzero document id attaches a Document; otherwise
                                // setDocument is not called for this dialog.
                                if (documentId != 0) {
                                    Document document = new Document();
                                    document.setId(documentId);
                                    dialogTo.setDocument(document);
                                }
                                dbHandler.openDB();
                                dbHandler.insertDialog(dialogTo);
                                dbHandler.closeDB();
                            }
                        } catch (Exception e) {
                            return new Response("0", false);
                        }
                    } else {
                        return new Response("0", false);
                    }
                }
            }

        }

    } catch (JSONException e) {
        e.printStackTrace();
        return new Response("0", false);
    }
    return new Response("1", true);
}

/**
 * Loads articles for one category or tag, or unfiltered when id is 0. With isCategory true, the
 * articles go into the local article table and the result is "1" with status. With isCategory
 * false, the list is passed through checkFavorite and returned as "11" with no table write. Any
 * exception yields "0", false.
 */
public Response getArticles(Context context, int id, String date, boolean isCategory) {
    ArrayList<ArticleTo> articleTos = new ArrayList<>();
    JSONObject jResult;
    JSONArray items;
    String result;
    boolean status = false;
    MySharePreference preference = new MySharePreference();
    PreferencesManager mManager = new PreferencesManager(context);
    try {
        JSONObject object = new JSONObject();
        // Credentials are attached only when signed in, and the endpoint name changes with the
        // same flag.
        if (mManager.getSignIn()) {
            object.put("mobile", preference.mobile);
            object.put("password", preference.password);
            object.put("profile_id", preference.profile_id);
        }
        // An id of 0 means no filter. Otherwise isCategory decides whether the id is sent as
        // category_id or as tag_id.
        if (id != 0) {
            if (isCategory) {
                object.put("category_id", id);
            } else {
                object.put("tag_id", id);
            }
        }
        if (date != null) {
            object.put("date", date);
        }

        // Signed-in users hit "news" and guests "news2". The same suffix rule is used by
        // getNewsNew, getAuthorPosts, getCountOfTags and getSearchResult.
        result = getPostResponseFromNetwork(WebserviceUrl.WebServiceAddress + "news" + (mManager.getSignIn() ? "" : "2"), object.toString());
        if (result.equals(REQUEST_FAIL) && result.equals(REQUEST_TIME_OUT)) {
            return new Response(REQUEST_TIME_OUT, false);
        } else {
            jResult = new JSONObject(result);
            if (jResult != null || jResult.length() > 0) {
                items = jResult.getJSONArray("feeds");
                if (items != null && items.length() > 0) {
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject itemObject = items.getJSONObject(i);
                        ArticleTo articleTo = new ArticleTo();
                        articleTo.setId(itemObject.getInt("id"));
                        articleTo.setTitle(itemObject.getString("title"));
                        articleTo.setCategoryId(itemObject.getInt("category_id"));
                        articleTo.setDate(itemObject.getString("date"));
                        articleTo.setImageUrl(itemObject.getString("photo"));
                        articleTo.setArticleText(itemObject.getString("content"));
                        articleTo.setLikeCount(itemObject.getString("like_count"));
                        // is_liked is stored as the string "1" or "-1", the same values
                        // setLikeArticle sends for like and cancel.
                        articleTo.setMyLike(itemObject.getBoolean("is_liked") ? "1" : "-1");
                        articleTo.setCommentsCount(itemObject.getString("comment_count"));
                        articleTo.setHasVideo(itemObject.getBoolean("has_video"));
                        // Author data is optional: a missing author array or field is caught, and
                        // the article keeps a null author. Only the first author in the array is
                        // read.
                        try {
                            JSONArray authorArray = itemObject.getJSONArray("author");
                            if (!authorArray.equals(null)) {
                                JSONObject authorObject = authorArray.getJSONObject(0);
                                AuthorTo authorTo = new AuthorTo();
                                authorTo.setId(authorObject.getInt("profile_id"));
                                authorTo.setAuthorName(authorObject.getString("firstname"));
                                authorTo.setAuthorFamily(authorObject.getString("lastname"));
                                authorTo.setExpertise(authorObject.getString("job_title"));
                                authorTo.setImageUrl(authorObject.getString("author_photo"));
                                articleTo.setAuthorTo(authorTo);
                            }
                        } catch (Exception e) {
                            articleTo.setAuthorTo(null);
                        }
                        articleTos.add(articleTo);
                        status = true;
                    }
                } else {
                    status = false;
                }
            }
        }
        if (status) {
            if (isCategory) {
                try {
                    dbHandler = DataBaseHandler.getInstance(context);
                    dbHandler.openDB();
                    // A batch of more than 50 articles clears the article table before inserting.
                    // For example, 51 rows replace the table's contents, while 50 rows are added
                    // on top of what is already stored.
                    if (articleTos.size() > 50) {
                        dbHandler.clearTableArticle();
                    }
                    dbHandler.insertArticles(articleTos);
                    dbHandler.closeDB();
                } catch (Exception e) {
                    // A database failure is reported as status false inside a "1" response, not as
                    // a separate error code.
                    status = false;
                }
            } else {
                dbHandler = DataBaseHandler.getInstance(context);
                dbHandler.openDB();
                // The tag path returns early with code "11", so it does not write the article
                // table. Callers must read the list from the payload.
                articleTos = dbHandler.checkFavorite(articleTos);
                dbHandler.closeDB();
                return new Response("11", articleTos);
            }
        }
    } catch (Exception e) {
        e.printStackTrace();
        return new Response("0", false);
    }
    return new Response("1", status);
}

/**
 * Asks the server how many articles in a category are newer than insertionDate, and removes
 * locally any posts the reply reports as deleted. The payload is [count, bigger_than_hundred,
 * is_deleted] under code "1", or null under "0" on a JSONException.
 */
public Response getArticleCount(Context context, String insertionDate, int categoryId) {
    JSONObject object;
    ArrayList<Object> arrayList = new ArrayList<>();
    MySharePreference preference = new MySharePreference();
    try {
        object = new JSONObject();
        object.put("mobile", preference.mobile);
        object.put("password", preference.password);
        object.put("profile_id", preference.profile_id);
        object.put("date", insertionDate);
        object.put("category_id", categoryId);
        object.put("debug", 1);
        String result = getPostResponseFromNetwork(WebserviceUrl.WebServiceAddress + "news_new_count2", object.toString());
        if (result.equals(REQUEST_FAIL) && result.equals(REQUEST_TIME_OUT)) {
            arrayList = null;
        } else {
            JSONObject jResult = new JSONObject(result);
            // Deleted posts are removed before the reply is checked further, so the local
            // deletions happen even if building the payload then fails.
            deleteRemovedPosts(jResult.getJSONArray("is_deleted"));
            if (jResult != null && jResult.length() > 0) {
                // The payload is positional: index 0 is an Integer count, index 1 a Boolean, and
                // index 2 the raw JSONArray of deleted posts. Callers read it by index.
                arrayList.add(jResult.getInt("count"));
                arrayList.add(jResult.getBoolean("bigger_than_hundred"));
                arrayList.add(jResult.getJSONArray("is_deleted"));
            } else {
                arrayList = null;
            }
        }
    } catch (JSONException e) {
        return new Response("0", null);
    }
    return new Response("1", arrayList);
}

/**
 * Fetches articles of one category newer than insertionDate and stores them in the article table.
 * Returns "1" with status, which is false when nothing was parsed or the database write failed,
 * and "0", false on a JSONException.
 */
public Response getNewsNew(Context context, String insertionDate, int articleCount, String categoryId) {
    ArrayList<ArticleTo> articleTos = new ArrayList<>();
    JSONObject jResult;
    JSONArray items;
    JSONObject itemObject, authorObject;
    String result;
    boolean status = false;
    MySharePreference preference = new MySharePreference();
    PreferencesManager mManager = new PreferencesManager(context);
    try {
        JSONObject object = new JSONObject();
        if (mManager.getSignIn()) {
            object.put("mobile", preference.mobile);
            object.put("password", preference.password);
            object.put("profile_id", preference.profile_id);
        }
        object.put("date", insertionDate);
        object.put("category_id", categoryId);
        object.put("debug", 1);

        // The same signed-in versus guest endpoint choice as getArticles, here "news_new" or
        // "news_new2".
        result = getPostResponseFromNetwork(WebserviceUrl.WebServiceAddress + "news_new" + (mManager.getSignIn() ? "" : "2"), object.toString());
        if (result.equals(REQUEST_FAIL) && result.equals(REQUEST_TIME_OUT)) {
            status = false;
        } else {
            jResult = new JSONObject(result);
            if (jResult != null || jResult.length() > 0) {
                items = jResult.getJSONArray("feeds");
                if (items != null && items.length() > 0) {
                    for (int i = 0; i < items.length(); i++) {
                        itemObject = items.getJSONObject(i);
                        ArticleTo articleTo = new ArticleTo();
                        articleTo.setId(itemObject.getInt("id"));
                        articleTo.setTitle(itemObject.getString("title"));
                        articleTo.setArticleText(itemObject.getString("content"));
                        articleTo.setImageUrl(itemObject.getString("photo"));
                        articleTo.setDate(itemObject.getString("date"));
                        articleTo.setCategoryId(itemObject.getInt("category_id"));
                        articleTo.setLikeCount(itemObject.getString("like_count"));
                        articleTo.setMyLike(itemObject.getBoolean("is_liked") ? "1" : "-1");
                        articleTo.setCommentsCount(itemObject.getString("comment_count"));
                        try {
                            JSONArray authorArray = itemObject.getJSONArray("author");
                            // Unlike getArticles, an empty author array is checked explicitly, and
                            // has_video is not read for these articles.
                            if (!authorArray.equals(null) && authorArray.length() > 0) {
                                authorObject = authorArray.getJSONObject(0);
                                AuthorTo authorTo = new AuthorTo();
                                authorTo.setId(authorObject.getInt("profile_id"));
                                authorTo.setAuthorName(authorObject.getString("firstname"));
                                authorTo.setAuthorFamily(authorObject.getString("lastname"));
                                authorTo.setExpertise(authorObject.getString("job_title"));
                                authorTo.setImageUrl(authorObject.getString("author_photo"));
                                articleTo.setAuthorTo(authorTo);
                            }
                        } catch (Exception e) {
                            articleTo.setAuthorTo(null);
                        }
                        articleTos.add(articleTo);
                        status = true;
                    }
                } else {
                    status = false;
                }
            }
        }
        if (status) {
            try {
                dbHandler = DataBaseHandler.getInstance(context);
                dbHandler.openDB();
                // articleCount is supplied by the caller, and above 100 the stored table is
                // cleared before inserting. For example, 101 clears the table and then inserts
                // this batch, while 100 only inserts.
                if (articleCount != 0 && articleCount > 100) {
                    dbHandler.clearTableArticle();
                }
                dbHandler.insertArticles(articleTos);
                dbHandler.closeDB();
            } catch (Exception e) {
                status = false;
            }
        }
    } catch (JSONException e) {
        e.printStackTrace();
        return new Response("0", false);
    }
    return new Response("1", status);
}

/**
 * Marks or unmarks an article as favorite on the server and mirrors the change locally. Returns
 * "-1", false for a rejected login, and "-2", false after deleting the article locally when the
 * server reports error_code 2. Returns "0", false on a JSONException, and otherwise "1" with
 * status.
 */
public Response setFavArticle(Context context, int articleId, int fav) {
    JSONObject object;
    String result;
    boolean status = false;
    MySharePreference preference = new MySharePreference();
    try {
        object = new JSONObject();
        object.put("mobile", preference.mobile);
        object.put("password", preference.password);
        object.put("profile_id", preference.profile_id);
        object.put("title_id", articleId);
        object.put("fav", fav);

        result = getPostResponseFromNetwork(WebserviceUrl.WebServiceAddress + "favorite", object.toString());

        if (result.equals(REQUEST_FAIL) && result.equals(REQUEST_TIME_OUT)) {
            status = false;
        } else {
            JSONObject jResult = new JSONObject(result);
            if (jResult != null || jResult.length() > 0) {
                boolean login = jResult.getBoolean("login");
                if (!login) {
                    return new Response("-1", false);
                } else {
                    // When success is false, error_code must be present. Any code other than 2
                    // leaves status false, and the method returns "1", false.
                    if (jResult.getBoolean("success")) {
                        status = true;
                    } else if (jResult.getInt("error_code") == 2) {
                        // error_code 2 is handled as a removed article: the local copy is deleted
                        // before "-2" is returned.
                        deleteRemovedPost(articleId);
                        return new Response("-2", false);
                    }
                }

            }
        }
        if (status) {
            dbHandler = DataBaseHandler.getInstance(context);
            dbHandler.openDB();
            // Only fav values 1 and 0 change the local favorite flag. Other values are sent to the
            // server but leave the table untouched.
            if (fav == 1) {
                dbHandler.setFavoriteFor(articleId);
            } else if (fav == 0) {
                dbHandler.unsetFavoriteFrom(articleId);
            }
            dbHandler.closeDB();
        }

    } catch (JSONException e) {
        return new Response("0", false);
    }
    return new Response("1", status);
}

/**
 * Likes, or cancels a like on, an article using the short 400 ms connect timeout, and mirrors the
 * result locally. Any network failure or timeout returns "-7000", false. A rejected login returns
 * "-1", a removed article "-2" after local deletion, a JSONException "0", and any other reply "1"
 * with status.
 */
public Response setLikeArticle(Context context, int articleId, int like) {
    JSONObject object;
    boolean login;
    String result;
    boolean status = false;
    MySharePreference preference = new MySharePreference();
    try {
        object = new JSONObject();
        object.put("mobile", preference.mobile);
        object.put("password", preference.password);
        object.put("profile_id", preference.profile_id);
        object.put("title_id", articleId);
        object.put("like", like); //1 = like  -1 = cancel
        // Set immediately before the call, so this request uses the 400 ms connect timeout and has
        // non-200 replies reported as timeouts. The helper clears the flag once the request ends.
        likeTimeHelper = true;

        result = getPostResponseFromNetwork(WebserviceUrl.WebServiceAddress + "like", object.toString());
        // Both sentinels map to "-7000", the one code this method uses for a failed request,
        // distinct from the server-side "-1" and "-2" refusals.
        if (result.equals(REQUEST_FAIL) || result.equals(REQUEST_TIME_OUT)) {
            if (result.equals(REQUEST_TIME_OUT) || result.equals(REQUEST_FAIL))
                return new Response("-7000", false);
            status = false;
        } else {
            JSONObject jResult = new JSONObject(result);
            if (jResult != null || jResult.length() > 0) {
                login = jResult.getBoolean("login");
                if (!login) {
                    return new Response("-1", false);
                } else {
                    if (jResult.getBoolean("success")) {
                        status = true;
                    } else if (jResult.getInt("error_code") == 2) {
                        deleteRemovedPost(articleId);
                        return new Response("-2", false);
                    }
                }
            }
        }
        if (status) {
            dbHandler = DataBaseHandler.getInstance(context);
            dbHandler.openDB();
            // A like value of 1 sets the local like and -1 clears it; other values change nothing
            // locally.
            if (like == 1) {
                dbHandler.setMyLikeFor(articleId);
            } else if (like == -1) {
                dbHandler.unsetMyLikeFrom(articleId);
            }
            dbHandler.closeDB();
        }
    } catch (JSONException e) {
        return new Response("0", false);
    }
    return new Response("1", status);
}

/**
 * Posts a comment on an article. On success the Response code carries the new comment id: a reply
 * with comment_id "57" gives Response("57", true). Success with a nonzero error_code gives
 * Response("", false). Other codes are "-1" for a rejected login, "-2" for a removed article and
 * "0" for a JSONException.
 */
public Response sendComment(Context context, String comment, int articleId) {
    JSONObject object;
    MySharePreference preference = new MySharePreference();

    boolean status = false;
    String result;
    String returnedComId = "";
    try {
        object = new JSONObject();
        object.put("mobile", preference.mobile);
        object.put("password", preference.password);
        object.put("profile_id", preference.profile_id);
        // The comment text is sent as given, not Base64-encoded as consultation messages are.
        object.put("comment", comment);
        object.put("title_id", articleId);

        result = getPostResponseFromNetwork(WebserviceUrl.WebServiceAddress + "sendComment", object.toString());
        if (result.equals(REQUEST_FAIL) && result.equals(REQUEST_TIME_OUT)) {
            return new Response("-4", false);
        } else {
            JSONObject jResult = new JSONObject(result);
            if (jResult != null || jResult.length() > 0) {
                boolean login = jResult.getBoolean("login");
                if (!login) {
                    return new Response("-1", false);
                } else {
                    // error_code is read on every path through these two conditions, so a reply
                    // without it throws and returns "0".
                    if (!jResult.getBoolean("success") && jResult.getInt("error_code") == 2) {
                        deleteRemovedPost(articleId);
                        return new Response("-2", false);
                    } else if (jResult.getBoolean("success") && jResult.getInt("error_code") == 0) {
                        status = true;
                        returnedComId = jResult.getString("comment_id");
                    }
                }

            }
        }
    } catch (JSONException e) {
        return new Response("0", false);
    }
    return new Response("" + returnedComId, status);
}

/**
 * Loads one page of comments for an article, starting from minDate, and updates the locally stored
 * comment count. On success it returns "20" with a list of [total count as Integer,
 * ArrayList<StructComment>]. A removed article gives "-2", a JSONException "0", and any other
 * reply "1", false. No login flag is read from the reply.
 */
public Response loadCommentsOf(Context context, int articleId, String minDate) {
    PreferencesManager preferencesManager = new PreferencesManager(context);
    MySharePreference preference = new MySharePreference();
    JSONObject object;
    String result;
    int allComCount = 0;
    ArrayList<Object> objs = new ArrayList<>();
    ArrayList<StructComment> comments = new ArrayList<>();
    boolean status = false;
    dbHandler = DataBaseHandler.getInstance(context);
    try {
        object = new JSONObject();
        object.put("mobile", preference.mobile);
        object.put("password", preference.password);
        object.put("profile_id", preference.profile_id);
        object.put("title_id", articleId);
        object.put("date", minDate);

        result = getPostResponseFromNetwork(WebserviceUrl.WebServiceAddress + "commentsListNew", object.toString());
        if (result.equals(REQUEST_FAIL) && result.equals(REQUEST_TIME_OUT)) {
            return new Response("-4", false);
        } else {
            JSONObject jResult = new JSONObject(result);
            if (jResult != null || jResult.length() > 0) {
                if (!jResult.getBoolean("success") && jResult.getInt("error_code") == 2) {
                    deleteRemovedPost(articleId);
                    return new Response("-2", false);
                } else if (jResult.getBoolean("success") && jResult.getInt("error_code") == 0) {
                    // count_comment is the server's total for the article, not the size of this
                    // page. It goes into both the payload and the local count.
                    allComCount = jResult.getInt("count_comment");
                    objs.add(allComCount);
                    JSONArray commentsArray = jResult.getJSONArray("comments");
                    int comCount = commentsArray.length();
                    for (int i = 0; i < comCount; i++) {
                        StructComment com = new StructComment();
                        JSONObject comObject = commentsArray.getJSONObject(i);
                        // StructComment fields are assigned directly. Every key read here,
                        // including is_my_comment and is_report, must be present, or the page
                        // returns "0".
                        com.id = (comObject.getString("id"));
                        com.senderName = (comObject.getString("username"));
                        com.date = (comObject.getString("createdate"));
                        com.text = (comObject.getString("comment"));
                        com.isMyComment = (comObject.getBoolean("is_my_comment"));
                        com.isReported = (comObject.getBoolean("is_report"));
                        com.articleId = String.valueOf(articleId);
                        comments.add(com);
                    }
                    status = true;
                    objs.add(comments);
                }
            }
        }
        // The count is written only after the whole page has been parsed, and the early "20"
        // return then skips the final "1" response.
        if (status) {
            dbHandler.openDB();
            dbHandler.updateCommentCount(articleId, allComCount);
            dbHandler.closeDB();
            return new Response("20", objs);
        }
    } catch (JSONException e) {
        return new Response("0", false);
    }
    return new Response("1", status);
}

/**
 * Deletes one comment on the server; nothing local changes unless the server reports the article
 * as removed, in which case the article is deleted. Returns "-1" for a rejected login, "-2" for a
 * removed article, "0" on a JSONException, and otherwise "1" with status. Status is true only for
 * success with error_code 0.
 */
public Response deleteComment(Context context, int articleId, int commentId) {
    JSONObject object;
    MySharePreference preference = new MySharePreference();

    boolean status = false;
    String result;
    try {
        object = new JSONObject();
        object.put("mobile", preference.mobile);
        object.put("password", preference.password);
        object.put("profile_id", preference.profile_id);
        object.put("comment_id", commentId);
        object.put("title_id", articleId);

        result = getPostResponseFromNetwork(WebserviceUrl.WebServiceAddress + "delete_comment", object.toString());
        if (result.equals(REQUEST_FAIL) && result.equals(REQUEST_TIME_OUT)) {
            return new Response("-4", false);
        } else {
            JSONObject jResult = new JSONObject(result);
            if (jResult != null || jResult.length() > 0) {
                boolean login = jResult.getBoolean("login");
                if (!login) {
                    return new Response("-1", false);
                } else {
                    if (!jResult.getBoolean("success") && jResult.getInt("error_code") == 2) {
                        deleteRemovedPost(articleId);
                        return new Response("-2", false);
                    } else if (jResult.getBoolean("success") && jResult.getInt("error_code") == 0) {
                        status = true;
                    }
                }

            }
        }
    } catch (JSONException e) {
        return new Response("0", false);
    }
    return new Response("1", status);
}

/**
 * Reports or un-reports a comment, with the same result codes as deleteComment. Unlike the other
 * comment calls, no profile id is sent.
 */
public Response reportComment(Context context, int articleId, int comId, String isReport) {
    JSONObject object;
    MySharePreference preference = new MySharePreference();

    boolean status = false;
    String result;
    try {
        object = new JSONObject();
        object.put("mobile", preference.mobile);
        object.put("password", preference.password);
        object.put("title_id", articleId);
        object.put("comment_id", comId);
        // isReport is forwarded as given in the report field.
        object.put("report", isReport);

        result = getPostResponseFromNetwork(WebserviceUrl.WebServiceAddress + "send_report_comment", object.toString());
        if (result.equals(REQUEST_FAIL) && result.equals(REQUEST_TIME_OUT)) {
            return new Response("-4", false);
        } else {
            JSONObject jResult = new JSONObject(result);
            if (jResult != null || jResult.length() > 0) {
                boolean login = jResult.getBoolean("login");
                if (!login) {
                    return new Response("-1", false);
                } else {
                    if (!jResult.getBoolean("success") && jResult.getInt("error_code") == 2) {
                        deleteRemovedPost(articleId);
                        return new Response("-2", false);
                    } else if (jResult.getBoolean("success") && jResult.getInt("error_code") == 0) {
                        status = true;
                    }
                }

            }
        }
    } catch (JSONException e) {

        return new Response("0", false);
    }
    return new Response("1", status);
}

/**
 * Fetches an article's full body for a signed-in user and caches it. With error_code 0, it stores
 * the article header through insertIntoHome, then stores the media parts and tags through
 * insertIntoFullArticleDescription. error_code 5 deletes the local article and returns "-2".
 * Returns "-1" for a rejected login and "0" on a JSONException; otherwise "1" with status, true
 * only when at least one media part was parsed and stored.
 */
public Response getFullDescription(Context context, int articleId) {
    PreferencesManager preferencesManager = new PreferencesManager(context);

    ArrayList<FullArticleStruct> fullArticles = new ArrayList<>();
    ArrayList<TagOfCat> tagOfCats = new ArrayList<>();
    JSONObject object;
    String result;
    boolean status = false;
    dbHandler = DataBaseHandler.getInstance(context);
    MySharePreference preference = new MySharePreference();
    JSONObject feedsItem, fullDescObject;
    JSONArray fullDescArray;
    try {
        object = new JSONObject();
        object.put("mobile", preference.mobile);
        object.put("password", preference.password);
        object.put("profile_id", preference.profile_id);
        object.put("title_id", articleId);
        // The device id from getDeviceId is sent as imei with the request.
        object.put("imei", G.telephonyManager.getDeviceId());

        result = getPostResponseFromNetwork(WebserviceUrl.WebServiceAddress + "getFullDescription", object.toString());
        if (result.equals(REQUEST_FAIL) && result.equals(REQUEST_TIME_OUT)) {
            return new Response("-4", false);
        } else {

            JSONObject jResult = new JSONObject(result);
            if (jResult != null || jResult.length() > 0) {
                boolean login = jResult.getBoolean("login");
                if (!login) {
                    return new Response("-1", false);
                } else {
                    // Any error_code other than 0 or 5 stores nothing and returns "1", false.
                    if (jResult.getInt("error_code") == 0) {
                        feedsItem = jResult.getJSONObject("feeds");
                        HomeTo homeTo = new HomeTo();
                        ArticleTo articleTo = new ArticleTo();
                        // id and category_id are read with getString and then parsed, so numbers
                        // arriving as JSON numbers or as numeric strings both work. Non-numeric
                        // text throws NumberFormatException, which the JSONException catch does
                        // not handle.
                        articleTo.setId(Integer.parseInt(feedsItem.getString("id")));
                        articleTo.setTitle(feedsItem.getString("title"));
                        articleTo.setArticleText(feedsItem.getString("content"));
                        articleTo.setImageUrl(feedsItem.getString("photo"));
                        articleTo.setCategoryId(Integer.parseInt(feedsItem.getString("category_id")));
                        articleTo.setMyLike(feedsItem.getBoolean("is_liked") ? "1" : "-1");
                        articleTo.setLikeCount(feedsItem.getString("like_count"));
                        articleTo.setCommentsCount(feedsItem.getString("comment_count"));
                        articleTo.setDate(feedsItem.getString("date"));
                        articleTo.setHasVideo(feedsItem.getBoolean("has_video"));
                        try {
                            JSONArray authorArray = feedsItem.getJSONArray("author");
                            if (!authorArray.equals(null) && authorArray.length() > 0) {
                                JSONObject authorObject = authorArray.getJSONObject(0);
                                if (!authorObject.equals(null)) {
                                    AuthorTo authorTo = new AuthorTo();
                                    authorTo.setId(Integer.parseInt(authorObject.getString("profile_id")));
                                    authorTo.setAuthorName(authorObject.getString("firstname"));
                                    authorTo.setAuthorFamily(authorObject.getString("lastname"));
                                    authorTo.setImageUrl(authorObject.getString("author_photo"));
                                    authorTo.setExpertise(authorObject.getString("job_title"));
                                    articleTo.setAuthorTo(authorTo);
                                }
                            }

                        } catch (Exception ignored) {
                        }
                        homeTo.setArticle(articleTo);
                        // The header row is written before fullDescription and tag are parsed. A
                        // later parse error therefore leaves the header stored while the call
                        // returns "0".
                        dbHandler.openDB();
                        dbHandler.insertIntoHome(homeTo);
                        dbHandler.closeDB();
                        fullDescArray = jResult.getJSONArray("fullDescription");
                        for (int i = 0; i < fullDescArray.length(); i++) {
                            FullArticleStruct fullArticle = new FullArticleStruct();
                            fullDescObject = fullDescArray.getJSONObject(i);
                            fullArticle.string = (fullDescObject.getString("media"));
                            fullArticle.screenShot = (fullDescObject.getString("screenshot"));
                            fullArticle.articleId = String.valueOf(articleId);
                            fullArticles.add(fullArticle);
                            // status turns true on the first media part. With an empty
                            // fullDescription array nothing below is stored, not even the tags:
                            // zero parts and three tags return "1", false after writing only the
                            // header row.
                            status = true;
                        }

                        // The tag array is required when error_code is 0. Tag ids arrive through
                        // getString and are parsed as integers.
                        JSONArray tags = jResult.getJSONArray("tag");
                        for (int k = 0; k < tags.length(); k++) {
                            JSONObject tagObj = tags.getJSONObject(k);
                            TagOfCat tagOfCat = new TagOfCat();
                            tagOfCat.setId(Integer.parseInt(tagObj.getString("id")));
                            tagOfCat.setTagName(tagObj.getString("name"));
                            tagOfCat.setArticleId(String.valueOf(articleId));
                            tagOfCats.add(tagOfCat);
                        }
                    } else if (jResult.getInt("error_code") == 5) {
                        deleteRemovedPost(articleId);
                        return new Response("-2", false);
                    }
                }
            }
        }


        if (status) {
            dbHandler.openDB();
            dbHandler.insertIntoFullArticleDescription(fullArticles, tagOfCats);
            dbHandler.closeDB();
        }
    } catch (JSONException e) {
        return new Response("0", false);
    }
    return new Response("1", status);
}

/**
 * Guest version of getFullDescription: it sends only the article id and the device id to
 * "getFullDescription2" and reads no login flag. Parsing, storage order and result codes otherwise
 * match, except that there is no "-1" login code.
 */
public Response getFullDescriptionOfGuest(Context context, int articleId) {
    ArrayList<FullArticleStruct> fullArticles = new ArrayList<>();
    ArrayList<TagOfCat> tagOfCats = new ArrayList<>();
    JSONObject object;
    String result;
    boolean status = false;
    new PreferencesManager(context);
    dbHandler = DataBaseHandler.getInstance(context);
    MySharePreference preference = new MySharePreference();
    JSONObject feedsItem, fullDescObject;
    JSONArray fullDescArray;
    try {
        object = new JSONObject();
        object.put("title_id", articleId);
        object.put("imei", G.telephonyManager.getDeviceId());

        result = getPostResponseFromNetwork(WebserviceUrl.WebServiceAddress + "getFullDescription2", object.toString());
        if (result.equals(REQUEST_FAIL) && result.equals(REQUEST_TIME_OUT)) {
            return new Response("-4", false);
        } else {
            JSONObject jResult = new JSONObject(result);
            if (jResult != null || jResult.length() > 0) {
                if (jResult.getInt("error_code") == 0) {
                    feedsItem = jResult.getJSONObject("feeds");
                    HomeTo homeTo = new HomeTo();
                    ArticleTo articleTo = new ArticleTo();
                    articleTo.setId(Integer.parseInt(feedsItem.getString("id")));
                    articleTo.setTitle(feedsItem.getString("title"));
                    articleTo.setArticleText(feedsItem.getString("content"));
                    articleTo.setImageUrl(feedsItem.getString("photo"));
                    articleTo.setCategoryId(Integer.parseInt(feedsItem.getString("category_id")));
                    articleTo.setMyLike(feedsItem.getBoolean("is_liked") ? "1" : "-1");
                    articleTo.setLikeCount(feedsItem.getString("like_count"));
                    articleTo.setCommentsCount(feedsItem.getString("comment_count"));
                    articleTo.setDate(feedsItem.getString("date"));
                    articleTo.setHasVideo(feedsItem.getBoolean("has_video"));
                    try {
                        JSONArray authorArray = feedsItem.getJSONArray("author");
                        if (!authorArray.equals(null) && authorArray.length() > 0) {
                            JSONObject authorObject = authorArray.getJSONObject(0);
                            if (!authorObject.equals(null)) {
                                AuthorTo authorTo = new AuthorTo();
                                authorTo.setId(Integer.parseInt(authorObject.getString("profile_id")));
                                authorTo.setAuthorName(authorObject.getString("firstname"));
                                authorTo.setAuthorFamily(authorObject.getString("lastname"));
                                authorTo.setImageUrl(authorObject.getString("author_photo"));
                                authorTo.setExpertise(authorObject.getString("job_title"));
                                articleTo.setAuthorTo(authorTo);
                            }
                        }
                    } catch (Exception ignored) {
                    }
                    homeTo.setArticle(articleTo);
                    dbHandler.openDB();
                    dbHandler.insertIntoHome(homeTo);
                    dbHandler.closeDB();
                    fullDescArray = jResult.getJSONArray("fullDescription");
                    for (int i = 0; i < fullDescArray.length(); i++) {
                        FullArticleStruct fullArticle = new FullArticleStruct();
                        fullDescObject = fullDescArray.getJSONObject(i);
                        fullArticle.string = (fullDescObject.getString("media"));
                        fullArticle.screenShot = (fullDescObject.getString("screenshot"));
                        fullArticle.articleId = String.valueOf(articleId);
                        fullArticles.add(fullArticle);
                        status = true;
                    }

                    JSONArray tags = jResult.getJSONArray("tag");
                    for (int k = 0; k < tags.length(); k++) {
                        JSONObject tagObj = tags.getJSONObject(k);
                        TagOfCat tagOfCat = new TagOfCat();
                        tagOfCat.setId(Integer.parseInt(tagObj.getString("id")));
                        tagOfCat.setTagName(tagObj.getString("name"));
                        tagOfCat.setArticleId(String.valueOf(articleId));
                        tagOfCats.add(tagOfCat);
                    }
                } else if (jResult.getInt("error_code") == 5) {
                    deleteRemovedPost(articleId);
                    return new Response("-2", false);
                }
            }
        }


        if (status) {
            dbHandler.openDB();
            dbHandler.insertIntoFullArticleDescription(fullArticles, tagOfCats);
            dbHandler.closeDB();
        }
    } catch (JSONException e) {
        return new Response("0", false);
    }
    return new Response("1", status);
}

/**
 * Loads the signed-in feed page the server returns for date, stores it in the home table, then
 * updates the stored date bounds. Returns REQUEST_TIME_OUT, false when the network helper fails or
 * times out, "-1" for a rejected login and "0" on a JSONException. Otherwise it returns "1" with
 * status, which is true when at least one item was stored.
 */
public Response getFeeds(Context context, String date) {
    ArrayList<HomeTo> homeTos = new ArrayList<>();
    JSONObject object;
    String result;
    boolean status = false;
    ArrayList<String> articles = new ArrayList<>();
    PreferencesManager mManager = new PreferencesManager(context);
    MySharePreference preference = new MySharePreference();
    try {
        object = new JSONObject();
        object.put("mobile", preference.mobile);
        object.put("password", preference.password);
        object.put("profile_id", preference.profile_id);
        object.put("date", date);
        object.put("debug", 1);
        result = getPostResponseFromNetwork(WebserviceUrl.WebServiceAddress + "feeds_old", object.toString());
        // Both sentinels are checked with ||, so either one returns before parsing.
        if (result.equals(REQUEST_FAIL) || result.equals(REQUEST_TIME_OUT))
            return new Response(REQUEST_TIME_OUT, status);
        else {
            JSONObject jResult = new JSONObject(result);
            if (jResult != null || jResult.length() > 0) {
                boolean login = jResult.getBoolean("login");
                if (!login) {
                    return new Response("-1", false);
                } else {
                    JSONObject feedsItem;
                    JSONArray feeds = jResult.getJSONArray("feeds");
                    for (int i = 0; i < feeds.length(); i++) {
                        feedsItem = feeds.getJSONObject(i);
                        HomeTo homeTo = new HomeTo();
                        ArticleTo articleTo = new ArticleTo();
                        articleTo.setId(Integer.parseInt(feedsItem.getString("id")));
                        articleTo.setTitle(feedsItem.getString("title"));
                        articleTo.setArticleText(feedsItem.getString("content"));
                        articleTo.setImageUrl(feedsItem.getString("photo"));
                        articleTo.setCategoryId(Integer.parseInt(feedsItem.getString("category_id")));
                        articleTo.setMyLike(feedsItem.getBoolean("is_liked") ? "1" : "-1");
                        articleTo.setLikeCount(feedsItem.getString("like_count"));
                        articleTo.setCommentsCount(feedsItem.getString("comment_count"));
                        articleTo.setDate(feedsItem.getString("date"));
                        articleTo.setHasVideo(feedsItem.getBoolean("has_video"));
                        // Each item's date is collected in reply order; the list sets the stored
                        // min and max dates once the batch is saved.
                        articles.add(feedsItem.getString("date"));
                        try {
                            JSONArray authorArray = feedsItem.getJSONArray("author");
                            if (!authorArray.equals(null) && authorArray.length() > 0) {
                                JSONObject authorObject = authorArray.getJSONObject(0);
                                if (!authorObject.equals(null)) {
                                    AuthorTo authorTo = new AuthorTo();
                                    authorTo.setId(Integer.parseInt(authorObject.getString("profile_id")));
                                    authorTo.setAuthorName(authorObject.getString("firstname"));
                                    authorTo.setAuthorFamily(authorObject.getString("lastname"));
                                    authorTo.setImageUrl(authorObject.getString("author_photo"));
                                    authorTo.setExpertise(authorObject.getString("job_title"));
                                    articleTo.setAuthorTo(authorTo);
                                }
                            }
                        } catch (Exception ignored) {
                        }

                        homeTo.setArticle(articleTo);
                        homeTos.add(homeTo);
                        status = true;
                    }
                }
            }


            if (status) {
                dbHandler = DataBaseHandler.getInstance(context);
                dbHandler.openDB();
                dbHandler.insertIntoHome(homeTos);
                dbHandler.closeDB();
                // An empty date marks the first page: the first item's date becomes the max date
                // and the last item's the min date. Example: dates [d1, d2, d3] with date "" set
                // max d1 and min d3; with a nonempty date only the min changes, to d3.
                if ((articles.size() > 0) && "".equals(date)) {
                    mManager.setMaxDate(articles.get(0));
                    mManager.setMinDate(articles.get(articles.size() - 1));
                } else {
                    mManager.setMinDate(articles.get(articles.size() - 1));
                }
            }
        }

    } catch (JSONException e) {
        return new Response("0", false);
    }
    return new Response("1", status);
}

/**
 * Guest version of getFeeds. It calls "feeds_old2" with only the date, reads no login flag, and
 * updates the stored date bounds the same way.
 */
public Response getFeedsNotSignUp(Context context, String date) {
    ArrayList<HomeTo> homeTos = new ArrayList<>();
    JSONObject object;
    String result;
    boolean status = false;
    ArrayList<String> articles = new ArrayList<>();
    PreferencesManager mManager = new PreferencesManager(context);
    try {
        object = new JSONObject();
        object.put("date", date);
        object.put("debug", 1);
        result = getPostResponseFromNetwork(WebserviceUrl.WebServiceAddress + "feeds_old2", object.toString());
        if (result.equals(REQUEST_FAIL) && result.equals(REQUEST_TIME_OUT)) {
            return new Response(REQUEST_TIME_OUT, false);
        } else {
            JSONObject jResult = new JSONObject(result);
            if (jResult == null && jResult.length() <= 0) {
                return new Response("-1", false);
            } else {
                JSONArray feeds = jResult.getJSONArray("feeds");
                HomeTo homeTo;
                ArticleTo articleTo;
                JSONObject feedsItem, authorObject;
                AuthorTo authorTo;
                JSONArray authorArray;
                for (int i = 0; i < feeds.length(); i++) {
                    homeTo = new HomeTo();
                    feedsItem = feeds.getJSONObject(i);
                    articleTo = new ArticleTo();
                    articleTo.setId(Integer.parseInt(feedsItem.getString("id")));
                    articleTo.setTitle(feedsItem.getString("title"));
                    articleTo.setArticleText(feedsItem.getString("content"));
                    articleTo.setImageUrl(feedsItem.getString("photo"));
                    articleTo.setCategoryId(Integer.parseInt(feedsItem.getString("category_id")));
                    articleTo.setMyLike(feedsItem.getBoolean("is_liked") ? "1" : "-1");
                    articleTo.setLikeCount(feedsItem.getString("like_count"));
                    articleTo.setCommentsCount(feedsItem.getString("comment_count"));
                    articleTo.setDate(feedsItem.getString("date"));
                    articleTo.setHasVideo(feedsItem.getBoolean("has_video"));
                    articles.add(feedsItem.getString("date"));
                    try {
                        authorArray = feedsItem.getJSONArray("author");
                        if (!authorArray.equals(null) && authorArray.length() > 0) {
                            authorObject = authorArray.getJSONObject(0);
                            authorTo = new AuthorTo();
                            authorTo.setId(Integer.parseInt(authorObject.getString("profile_id")));
                            authorTo.setAuthorName(authorObject.getString("firstname"));
                            authorTo.setAuthorFamily(authorObject.getString("lastname"));
                            authorTo.setImageUrl(authorObject.getString("author_photo"));
                            authorTo.setExpertise(authorObject.getString("job_title"));
                            articleTo.setAuthorTo(authorTo);
                        }
                    } catch (Exception ignored) {
                    }

                    homeTo.setArticle(articleTo);
                    homeTos.add(homeTo);
                    status = true;
                }
            }


            if (status) {
                dbHandler = DataBaseHandler.getInstance(context);
                dbHandler.openDB();
                dbHandler.insertIntoHome(homeTos);
                dbHandler.closeDB();
                if ((articles.size() > 0) && "".equals(date)) {
                    mManager.setMaxDate(articles.get(0));
                    mManager.setMinDate(articles.get(articles.size() - 1));
                } else {
                    mManager.setMinDate(articles.get(articles.size() - 1));
                }
            }
        }

    } catch (JSONException e) {
        return new Response("0", false);
    }
    return new Response("1", status);
}

/**
 * Asks how many feed items are newer than date for the signed-in user, deleting locally any posts
 * the reply lists as removed. Returns "1" with [count, bigger_than_hundred, is_deleted], "-1",
 * null for a rejected login, or "0", null on a JSONException.
 */
public Response getFeedsCount(Context context, String date) {
    JSONObject object;
    ArrayList<Object> arrayList = new ArrayList<>();
    MySharePreference preference = new MySharePreference();
    try {
        object = new JSONObject();
        object.put("mobile", preference.mobile);
        object.put("password", preference.password);
        object.put("profile_id", preference.profile_id);
        object.put("date", date);
        object.put("debug", 1);
        String result = getPostResponseFromNetwork(WebserviceUrl.WebServiceAddress + "feeds_new_count", object.toString());
        if (result.equals(REQUEST_FAIL) && result.equals(REQUEST_TIME_OUT)) {
            arrayList = null;
        } else {
            JSONObject jResult = new JSONObject(result);
            // Deleted posts are removed before the login flag is checked, so they are removed even
            // when the reply rejects the login.
            deleteRemovedPosts(jResult.getJSONArray("is_deleted"));
            if (jResult == null || jResult.length() <= 0) {
                arrayList = null;
            } else {
                boolean login = jResult.getBoolean("login");
                if (!login) {
                    return new Response("-1", null);
                } else {
                    // The same positional three-element payload as getArticleCount.
                    arrayList.add(jResult.getInt("count"));
                    arrayList.add(jResult.getBoolean("bigger_than_hundred"));
                    arrayList.add(jResult.getJSONArray("is_deleted"));
                }
            }
        }
    } catch (JSONException e) {
        return new Response("0", null);
    }
    return new Response("1", arrayList);
}

/**
 * Guest version of getFeedsCount against "feeds_new_count2". Its payload adds the server's
 * datetime as a fourth element. A JSONException returns "0" with whatever elements were added
 * before the failure.
 */
public Response getFeedsCountNotSignUp(Context context, String date) {
    ArrayList<Object> arrayList = new ArrayList<>();
    new MySharePreference();
    try {
        JSONObject object = new JSONObject();
        // An empty date leaves the key out entirely. A null date throws NullPointerException here,
        // which is not caught.
        if (!date.equals("")) {
            object.put("date", date);
        }
        String result = getPostResponseFromNetwork(WebserviceUrl.WebServiceAddress + "feeds_new_count2", object.toString());
        if (result.equals(REQUEST_FAIL) && result.equals(REQUEST_TIME_OUT)) {
            arrayList = null;
        } else {
            JSONObject jResult = new JSONObject(result);
            deleteRemovedPosts(jResult.getJSONArray("is_deleted"));
            if (jResult != null || jResult.length() > 0) {
                arrayList.add(jResult.getInt("count"));
                arrayList.add(jResult.getBoolean("bigger_than_hundred"));
                arrayList.add(jResult.getJSONArray("is_deleted"));
                arrayList.add(jResult.getString("datetime"));
            }
        }
    } catch (JSONException e) {
        return new Response("0", arrayList);
    }
    return new Response("1", arrayList);
}

/**
 * Fetches signed-in feed items newer than minDate, stores them in the home table and records a new
 * max date. Returns "-1", false for a rejected login, "0", false on a JSONException, and otherwise
 * "1" with status.
 */
public Response getFeedsNew(Context context, String minDate, int articleCount) {
    ArrayList<HomeTo> homeTos = new ArrayList<>();
    JSONObject object;
    MySharePreference preference = new MySharePreference();
    boolean status = false;
    PreferencesManager mManager = new PreferencesManager(context);
    ArrayList<String> articles = new ArrayList<>();
    try {
        object = new JSONObject();
        object.put("mobile", preference.mobile);
        object.put("password", preference.password);
        object.put("profile_id", preference.profile_id);
        // The minDate argument is sent as date, yet it is the stored max date that is replaced
        // afterwards, not the min date.
        object.put("date", minDate);
        object.put("debug", 1);
        String result = getPostResponseFromNetwork(WebserviceUrl.WebServiceAddress + "feeds_new", object.toString());
        if (result.equals(REQUEST_FAIL) && result.equals(REQUEST_TIME_OUT)) {
            status = false;
        } else {
            JSONObject jResult = new JSONObject(result);
            if (jResult == null && jResult.length() <= 0) {
                status = false;
            } else {
                boolean login = jResult.getBoolean("login");
                if (!login) {
                    return new Response("-1", false);
                } else {
                    JSONObject feedsItem;
                    JSONArray feeds = jResult.getJSONArray("feeds");
                    for (int i = 0; i < feeds.length(); i++) {
                        HomeTo homeTo = new HomeTo();
                        feedsItem = feeds.getJSONObject(i);
                        ArticleTo articleTo = new ArticleTo();
                        articleTo.setId(Integer.parseInt(feedsItem.getString("id")));
                        articleTo.setTitle(feedsItem.getString("title"));
                        articleTo.setArticleText(feedsItem.getString("content"));
                        articleTo.setImageUrl(feedsItem.getString("photo"));
                        articleTo.setCategoryId(Integer.parseInt(feedsItem.getString("category_id")));
                        articleTo.setMyLike(feedsItem.getBoolean("is_liked") ? "1" : "-1");
                        articleTo.setLikeCount(feedsItem.getString("like_count"));
                        articleTo.setCommentsCount(feedsItem.getString("comment_count"));
                        articleTo.setDate(feedsItem.getString("date"));
                        articleTo.setHasVideo(feedsItem.getBoolean("has_video"));
                        try {
                            JSONArray authorArray = feedsItem.getJSONArray("author");
                            if (!authorArray.equals(null) && authorArray.length() > 0) {
                                JSONObject authorObject = authorArray.getJSONObject(0);
                                AuthorTo authorTo = new AuthorTo();
                                authorTo.setId(Integer.parseInt(authorObject.getString("profile_id")));
                                authorTo.setAuthorName(authorObject.getString("firstname"));
                                authorTo.setAuthorFamily(authorObject.getString("lastname"));
                                authorTo.setImageUrl(authorObject.getString("author_photo"));
                                authorTo.setExpertise(authorObject.getString("job_title"));
                                articleTo.setAuthorTo(authorTo);
                            }
                        } catch (Exception ignored) {
                        }

                        homeTo.setArticle(articleTo);
                        // The reply's top-level datetime is added once per item, so every entry
                        // holds the same value. get(0) below therefore stores the server's
                        // datetime as the new max date, rather than an item's date.
                        articles.add(jResult.getString("datetime"));
                        homeTos.add(homeTo);
                        status = true;
                    }
                }
            }
        }
        if (status) {
            dbHandler = DataBaseHandler.getInstance(context);
            dbHandler.openDB();
            dbHandler.insertIntoHome(homeTos);
            dbHandler.closeDB();
            // Runs only when status is true, which means at least one item was added, so get(0)
            // has an element to read.
            mManager.setMaxDate(articles.get(0));
        }

    } catch (JSONException e) {
        e.printStackTrace();
        return new Response("0", false);
    }
    return new Response("1", status);
}

/**
 * Guest version of getFeedsNew against "feeds_new2", sending only maxDate. Here too, the new max
 * date comes from the reply's datetime.
 */
public Response getFeedsNewNotSignUp(Context context, String maxDate, int articleCount) {
    ArrayList<HomeTo> homeTos = new ArrayList<>();
    JSONObject object;
    boolean status = false;
    PreferencesManager mManager = new PreferencesManager(context);
    ArrayList<String> articles = new ArrayList<>();
    new MySharePreference();
    try {
        object = new JSONObject();
        object.put("date", maxDate);
        String result = getPostResponseFromNetwork(WebserviceUrl.WebServiceAddress + "feeds_new2", object.toString());
        if (result.equals(REQUEST_FAIL) && result.equals(REQUEST_TIME_OUT)) {
            status = false;
        } else {
            JSONObject jResult = new JSONObject(result);
            if (jResult == null || jResult.length() <= 0) {
                status = false;
            } else {
                JSONObject feedsItem;
                JSONArray feeds = jResult.getJSONArray("feeds");
                for (int i = 0; i < feeds.length(); i++) {
                    HomeTo homeTo = new HomeTo();
                    feedsItem = feeds.getJSONObject(i);
                    ArticleTo articleTo = new ArticleTo();
                    articleTo.setId(Integer.parseInt(feedsItem.getString("id")));
                    articleTo.setTitle(feedsItem.getString("title"));
                    articleTo.setArticleText(feedsItem.getString("content"));
                    articleTo.setImageUrl(feedsItem.getString("photo"));
                    articleTo.setCategoryId(Integer.parseInt(feedsItem.getString("category_id")));
                    articleTo.setMyLike(feedsItem.getBoolean("is_liked") ? "1" : "-1");
                    articleTo.setLikeCount(feedsItem.getString("like_count"));
                    articleTo.setCommentsCount(feedsItem.getString("comment_count"));
                    articleTo.setDate(feedsItem.getString("date"));
                    articleTo.setHasVideo(feedsItem.getBoolean("has_video"));
                    try {
                        JSONArray authorArray = feedsItem.getJSONArray("author");
                        if (!authorArray.equals(null) && authorArray.length() > 0) {
                            JSONObject authorObject = authorArray.getJSONObject(0);
                            AuthorTo authorTo = new AuthorTo();
                            authorTo.setId(Integer.parseInt(authorObject.getString("profile_id")));
                            authorTo.setAuthorName(authorObject.getString("firstname"));
                            authorTo.setAuthorFamily(authorObject.getString("lastname"));
                            authorTo.setImageUrl(authorObject.getString("author_photo"));
                            authorTo.setExpertise(authorObject.getString("job_title"));
                            articleTo.setAuthorTo(authorTo);
                        }
                    } catch (Exception ignored) {
                    }

                    homeTo.setArticle(articleTo);
                    articles.add(jResult.getString("datetime"));
                    homeTos.add(homeTo);
                    status = true;
                }
            }
        }
        if (status) {
            dbHandler = DataBaseHandler.getInstance(context);
            dbHandler.openDB();
            dbHandler.insertIntoHome(homeTos);
            dbHandler.closeDB();
            mManager.setMaxDate(articles.get(0));
        }

    } catch (JSONException e) {
        e.printStackTrace();
        return new Response("0", false);
    }
    return new Response("1", status);
}

/**
 * Deletes locally every post listed in a reply's is_deleted array. Each element must be an object
 * whose id parses as an integer, and the handler is opened and closed around each single delete.
 * Example: [{"id":"12"},{"id":"15"}] deletes 12, then 15. A JSONException stops the loop but keeps
 * the deletions already made.
 */
private void deleteRemovedPosts(JSONArray delArray) {
    if (delArray != null) {
        JSONObject deletedPost;
        // Builds a new DataBaseHandler from G.context, instead of the getInstance handler most
        // methods use.
        DataBaseHandler dbH = new DataBaseHandler(G.context);
        if (delArray.length() > 0) {
            try {
                for (int i = 0; i < delArray.length(); i++) {
                    deletedPost = delArray.getJSONObject(i);
                    int id = Integer.parseInt(deletedPost.getString("id"));
                    //delete from db
                    dbH.openDB();
                    dbH.deleteRemovedPosts(id);
                    dbH.closeDB();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}

/**
 * Deletes one article by id through its own DataBaseHandler. Called whenever a server reply marks
 * the article as removed.
 */
private void deleteRemovedPost(int articleId) {
    DataBaseHandler dbH = new DataBaseHandler(G.context);
    dbH.openDB();
    dbH.deleteRemovedPosts(articleId);
    dbH.closeDB();
}

/**
 * Collects the user's notifications and unread consultations into one list. Plain notifications
 * become NotificationClass entries flagged false. Unread consultations are stored locally and
 * their ids recorded with setUnreadedValue. One more entry is then appended, with an empty id, the
 * comma-separated ids as content and the flag true. Exceptions are printed and swallowed, so the
 * method returns "1" with whatever was collected before a failure.
 */
public static Response getNotifications(String UserName, String Password, Context context) {
    ArrayList<NotificationClass> notifications = new ArrayList<>();
    ArrayList<MoshavereTo> moshavereTos = new ArrayList<>();
    ArrayList<MoshavereDialogTo> dialogTos = new ArrayList<>();
    // A local handler, since this static method cannot use the dbHandler field.
    DataBaseHandler dbHandler = DataBaseHandler.getInstance(context);

        try {
            JSONObject jObject = new JSONObject();
            jObject.put("username", UserName);
            jObject.put("password", Password);
            jObject.put("debug", "1");
            String result = getPostResponseFromNetwork(WebserviceUrl.WebServiceAddress + "notifications", jObject.toString());
            Log.i("Kavi",result);
            JSONObject jObjectNotif = new JSONObject(result);
            // login and has_notification must both be true. A sentinel or empty result fails to
            // parse, and the list comes back empty.
            if (jObjectNotif.getBoolean("login") && jObjectNotif.getBoolean("has_notification")) {
                JSONArray jNotificationsArray = jObjectNotif.getJSONArray("items");
                for (int i = 0; i < jNotificationsArray.length(); i++) {
                    String id = jNotificationsArray.getJSONObject(i).getString("id");
                    String content = jNotificationsArray.getJSONObject(i).getString("content");
                    notifications.add(new NotificationClass(id, content, false));
                }
            }
            // consultation_unread_item_ids holds full consultation objects with their answers,
            // parsed the same way as in getConsultationList.
            if (jObjectNotif.getBoolean("login") && jObjectNotif.getBoolean("consultation_has_unread")) {
                JSONArray ids = jObjectNotif.getJSONArray("consultation_unread_item_ids");
                JSONObject consultation;
                StringBuilder sb=new StringBuilder();
                for (int i = 0; i < ids.length(); i++) {
                    MoshavereTo moshavereTo = new MoshavereTo();
                    dialogTos = new ArrayList<>();
                    consultation = ids.getJSONObject(i);
                    moshavereTo.setId(consultation.getInt("consultation_id"));
                    // Builds the id string without a trailing comma: ids 4, 9 and 11 give
                    // "4,9,11".
                    if(i==ids.length()-1){
                        sb.append(consultation.getInt("consultation_id"));
                    }else {
                        sb.append((consultation.getInt("consultation_id")+","));
                    }
                    moshavereTo.setMedical_section_id(consultation.getInt("medical_section_id"));
                    int profileId = consultation.getInt("profile_id");
                    moshavereTo.setProfileId(profileId);
                    moshavereTo.setDate(consultation.getString("created"));
                    JSONArray answers = consultation.getJSONArray("answers");
                    for (int j = 0; j < answers.length(); j++) {
                        JSONObject answerObject = answers.getJSONObject(j);
                        MoshavereDialogTo dialogTo = new MoshavereDialogTo();
                        Document document = new Document();
                        dialogTo.setId(answerObject.getInt("answer_id"));
                        dialogTo.setConsultation_id(consultation.getInt("consultation_id"));
                        dialogTo.setMessage(answerObject.getString("message"));
                        if (answerObject.getBoolean("is_user_message")) {
                            dialogTo.setIs_question("1");
                        } else {
                            dialogTo.setIs_question("0");
                        }
                        if (!answerObject.getString("document_id").equals("null")) {
                            document.setId(Integer.parseInt(answerObject.getString("document_id")));
                            document.setFileName(answerObject.getString("document"));
                            document.setFkProfileId(profileId);
                        } else {
                            document.setId(0);
                        }
                        dialogTo.setDocument(document);
                        dialogTo.setDate(answerObject.getString("created"));
                        try {
                            JSONObject doctorObject = answerObject.getJSONObject("doctor");
                            if (!doctorObject.equals(null)) {
                                AuthorTo authorTo = new AuthorTo();
                                authorTo.setId(doctorObject.getInt("doctor_user_id"));
                                authorTo.setAuthorName(doctorObject.getString("first_name"));
                                authorTo.setAuthorFamily(doctorObject.getString("last_name"));
                                authorTo.setImageUrl(doctorObject.getString("photo"));
                                authorTo.setExpertise(doctorObject.getString("expertise"));
                                dialogTo.setAuthor(authorTo);
                            }
                        } catch (Exception e) {
                            dialogTo.setAuthor(null);
                        }

                        dialogTos.add(dialogTo);
                    }
                    moshavereTo.setDialogTos(dialogTos);
                    moshavereTos.add(moshavereTo);
                }
                // The consultations are stored first, then the unread id string is recorded; the
                // same string is the content of the flagged notification entry.
                dbHandler.openDB();
                dbHandler.insertConsultationsList(moshavereTos);
                notifications.add(new NotificationClass("",sb.toString(),true));
                dbHandler.setUnreadedValue(sb.toString());
                dbHandler.closeDB();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }



    return new Response("1", notifications);
}

/**
 * Marks one notification as read on the server. Returns "1" with the reply's boolean result field.
 * If the reply cannot be parsed or anything throws, including on a sentinel result, it returns
 * "-1" with an empty string.
 */
public static Response deleteNotifications(String UserName, String Password, String id) {
    boolean Status = false;
        try {
            JSONObject jObject = new JSONObject();
            jObject.put("username", UserName);
            jObject.put("password", Password);
            jObject.put("notification_id", id);
            jObject.put("debug", 1);
            String result = getPostResponseFromNetwork(WebserviceUrl.WebServiceAddress + "read_notification", jObject.toString());
            JSONObject jDeleteNotificationStatusData = new JSONObject(result);
            Status = (jDeleteNotificationStatusData.getBoolean("result"));
        } catch (JSONException e) {
            e.printStackTrace();
            return new Response("-1", "");
        } catch (Exception e) {
            e.printStackTrace();
            return new Response("-1", "");
        }

    return new Response("1", Status);
}

/**
 * Marks consultation notifications as read, sending id as given under the ids key. Returns "1"
 * with the reply's success field, or "-1", "" on any exception.
 */
public static Response deleteNotificationsConsultion(String UserName, String Password, String id) {
    boolean Status = false;

        try {
            JSONObject jObject = new JSONObject();
            jObject.put("username", UserName);
            jObject.put("password", Password);
            jObject.put("ids", id);
            jObject.put("debug", 1);
            String result = getPostResponseFromNetwork(WebserviceUrl.WebServiceAddress + "read_consultation_notifications", jObject.toString());
            JSONObject jDeleteNotificationStatusData = new JSONObject(result);
            Status = (jDeleteNotificationStatusData.getBoolean("success"));
        } catch (JSONException e) {
            e.printStackTrace();
            return new Response("-1", "");
        } catch (Exception e) {
            e.printStackTrace();
            return new Response("-1", "");
        }
    return new Response("1", Status);
}



    /**
     * Registers a device id together with the Base64-encoded app name. Returns "1" with the result
     * boolean, but returns null when the reply cannot be parsed or anything throws, so callers
     * must handle a null Response.
     */
    public Response addNewDevice(String deviceID, String appname) {

        boolean Status = false;
        Response mResponse=null;
        try {
            JSONObject jObject = new JSONObject();
            jObject.put("device_id", deviceID);
            jObject.put("app_name", changedBase64(appname));
            jObject.put("debug", 1);
            String result = getPostResponseFromNetwork(WebserviceUrl.WebServiceAddress + "add_device", jObject.toString());

            JSONObject jResult = new JSONObject(result);
            Status = (jResult.getBoolean("result"));
            mResponse=new Response("1",Status);

        } catch (JSONException e) {
            e.printStackTrace();
          }catch (Exception e){
            e.printStackTrace();
        }
        return mResponse;
        }

   /**
    * Posts an app id, the version and the device id to a fixed absolute address rather than to
    * WebServiceAddress, and returns the raw reply string. Because the network helper catches its
    * own failures, the result can be the body, "", REQUEST_FAIL or REQUEST_TIME_OUT; it is null
    * only if building the request throws.
    */
   public static String getPopUpInfo(String versionCode,String deviceId){
       String retStr=null;
       try{
           JSONObject jObject=new JSONObject();
           jObject.put("appid","1");
           jObject.put("version",versionCode);
           jObject.put("imei",deviceId);
           retStr=getPostResponseFromNetwork("https://panel.example/panel/mobile/getApp/",jObject.toString());

       }catch (Exception ignored){
       }
               return retStr;
   }

    //for NameUpdate...............................................................................................
    public Response NameUpdate(String name, String family) {
        // Updates the profile's first and last name, both Base64-encoded. Codes: REQUEST_FAIL for
        // an empty reply object, "-3" for a rejected login, "1", true on success, and "-1", false
        // on a JSONException. A reply with success false reaches the final return, "0" with true
        // as its payload, so the payload alone does not mean success.
        MySharePreference preference = new MySharePreference();
        try {
            JSONObject object = new JSONObject();
            object.put("mobile", preference.mobile);
            object.put("password", preference.password);
            object.put("profile_id", preference.profile_id);
            object.put("first_name", changedBase64(name));
            object.put("last_name",changedBase64(family));
            object.put("debug",1);
            String result = RequestManager.getPostResponseFromNetwork(WebserviceUrl.WebServiceAddress + "update_name", object.toString());

            if (result.equals(REQUEST_FAIL) && result.equals(REQUEST_TIME_OUT))
                return new Response(REQUEST_FAIL, false);
            else {
                JSONObject jResult = new JSONObject(result);
                if (jResult == null || jResult.length() <= 0) {
                    return new Response(REQUEST_FAIL, false);
                } else {
                    boolean login = jResult.getBoolean("login");
                    if (!login) {
                        return new Response("-3", false);
                 } else {
                       if(jResult.getBoolean("success") ){
                           return new Response("1", true);
                       }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return new Response("-1", false);
        }
        return new Response("0", true);
    }
    //end For NameUpdate

    //for Genderupdate...............................................................................................
    public Response Genderupdate(String value) {
        // Same request shape and result codes as NameUpdate, posting the gender value unencoded to
        // "update_gender".
        MySharePreference preference = new MySharePreference();
        try {
            JSONObject object = new JSONObject();
            object.put("mobile", preference.mobile);
            object.put("password", preference.password);
            object.put("profile_id", preference.profile_id);
            object.put("value", value);
            object.put("debug",1);
            String result = RequestManager.getPostResponseFromNetwork(WebserviceUrl.WebServiceAddress + "update_gender", object.toString());

            if (result.equals(REQUEST_FAIL) && result.equals(REQUEST_TIME_OUT))
                return new Response(REQUEST_FAIL, false);
            else {
                JSONObject jResult = new JSONObject(result);
                if (jResult == null || jResult.length() <= 0) {
                    return new Response(REQUEST_FAIL, false);
                } else {
                    boolean login = jResult.getBoolean("login");
                    if (!login) {
                        return new Response("-3", false);
                    } else {
                        if(jResult.getBoolean("success") ){
                            return new Response("1", true);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return new Response("-1", false);
        }
        return new Response("0", true);
    }
    //end For Genderupdate

    //for BloodTypeUpdate...............................................................................................
    public Response BloodTypeUpdate(final Context context, String value) {
        // Same result codes as NameUpdate, for "update_blood_type". On success it also stores the
        // reply's datetime with setBloodTypeDate. That key is required: without it the
        // JSONException path returns "-1" even though the server already accepted the change.
        MySharePreference preference = new MySharePreference();
        try {
            JSONObject object = new JSONObject();
            object.put("mobile", preference.mobile);
            object.put("password", preference.password);
            object.put("profile_id", preference.profile_id);
            object.put("value", value);
            object.put("debug",1);
            String result = RequestManager.getPostResponseFromNetwork(WebserviceUrl.WebServiceAddress + "update_blood_type", object.toString());

            if (result.equals(REQUEST_FAIL) && result.equals(REQUEST_TIME_OUT))
                return new Response(REQUEST_FAIL, false);
            else {
                JSONObject jResult = new JSONObject(result);
                if (jResult == null || jResult.length() <= 0) {
                    return new Response(REQUEST_FAIL, false);
                } else {
                    boolean login = jResult.getBoolean("login");
                    if (!login) {
                        return new Response("-3", false);
                    } else {
                        if(jResult.getBoolean("success") ){
                            PreferencesManager preferencesManager=new PreferencesManager(context);
                            preferencesManager.setBloodTypeDate(jResult.getString("datetime"));
                            return new Response("1", true);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return new Response("-1", false);
          }
        return new Response("0", true);
    }
    //end For BloodTypeUpdate

    //for ProfileImageUpdate...............................................................................................
    public Response ProfileImageUpdate(String value) {
        // Same result codes as NameUpdate, posting value to "update_profile_photo", the endpoint
        // UploadImageProfile also uses with different result handling.
        MySharePreference preference = new MySharePreference();
        try {
            JSONObject object = new JSONObject();
            object.put("mobile", preference.mobile);
            object.put("password", preference.password);
            object.put("profile_id", preference.profile_id);
            object.put("value", value);
            object.put("debug",1);
            String result = RequestManager.getPostResponseFromNetwork(WebserviceUrl.WebServiceAddress + "update_profile_photo", object.toString());

            if (result.equals(REQUEST_FAIL) && result.equals(REQUEST_TIME_OUT))
                return new Response(REQUEST_FAIL, false);
            else {
                JSONObject jResult = new JSONObject(result);
                if (jResult == null || jResult.length() <= 0) {
                    return new Response(REQUEST_FAIL, false);
                } else {
                    boolean login = jResult.getBoolean("login");
                    if (!login) {
                        return new Response("-3", false);
                    } else {
                        if(jResult.getBoolean("success") ){
                            return new Response("1", true);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return new Response("-1", false);
        }
        return new Response("0", true);
    }
    //end For ProfileImageUpdate

    //for HeightUpdate...............................................................................................
    public Response HeightUpdate(final Context context, String value) {
        // Same result codes as NameUpdate, for "update_height". On success the reply's datetime is
        // saved with setHeightDate, and a missing datetime turns an accepted update into "-1".
        MySharePreference preference = new MySharePreference();
        try {
            JSONObject object = new JSONObject();
            object.put("mobile", preference.mobile);
            object.put("password", preference.password);
            object.put("profile_id", preference.profile_id);
            object.put("value", value);
            object.put("debug",1);
            String result = RequestManager.getPostResponseFromNetwork(WebserviceUrl.WebServiceAddress + "update_height", object.toString());

            if (result.equals(REQUEST_FAIL) && result.equals(REQUEST_TIME_OUT))
                return new Response(REQUEST_FAIL, false);
            else {
                JSONObject jResult = new JSONObject(result);
                if (jResult == null || jResult.length() <= 0) {
                    return new Response(REQUEST_FAIL, false);
                } else {
                    boolean login = jResult.getBoolean("login");
                    if (!login) {
                        return new Response("-3", false);
                    } else {
                        if(jResult.getBoolean("success") ){
                            PreferencesManager preferencesManager=new PreferencesManager(context);
                            preferencesManager.setHeightDate(jResult.getString("datetime"));
                            return new Response("1", true);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return new Response("-1", false);
        }
        return new Response("0", true);
    }
    //end For HeightUpdate


    //for AgeUpdate...............................................................................................
    public Response AgeUpdate(String value) {
        // Same result codes as NameUpdate, with value posted to the "update_birthdate" endpoint.
        MySharePreference preference = new MySharePreference();
        try {
            JSONObject object = new JSONObject();
            object.put("mobile", preference.mobile);
            object.put("password", preference.password);
            object.put("profile_id", preference.profile_id);
            object.put("value", value);
            object.put("debug",1);
            String result = RequestManager.getPostResponseFromNetwork(WebserviceUrl.WebServiceAddress + "update_birthdate", object.toString());

            if (result.equals(REQUEST_FAIL) && result.equals(REQUEST_TIME_OUT))
                return new Response(REQUEST_FAIL, false);
            else {
                JSONObject jResult = new JSONObject(result);
                if (jResult == null || jResult.length() <= 0) {
                    return new Response(REQUEST_FAIL, false);
                } else {
                    boolean login = jResult.getBoolean("login");
                    if (!login) {
                        return new Response("-3", false);
                    } else {
                        if(jResult.getBoolean("success") ){
                            return new Response("1", true);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return new Response("-1", false);
        }
        return new Response("0", true);
    }
    //end For AgeUpdate

    //for UploadImageProfile...............................................................................................
    public Response UploadImageProfile(Context context,String encodedImage) throws JSONException {
        // Sends an already encoded image as value to "update_profile_photo". Codes: "-1" for an
        // empty reply object, "-2" for a rejected login, "10" with the returned url when success
        // is true and url is not the text "null", and "0", null otherwise. JSONException is
        // declared rather than caught, so malformed replies and sentinel results throw to the
        // caller.
        MySharePreference preference = new MySharePreference();
        JSONObject object = new JSONObject();
        object.put("mobile",preference.mobile);
        object.put("password",preference.password);
        object.put("profile_id",preference.profile_id);
        object.put("value",encodedImage);
        object.put("debug",1);

        String result = RequestManager.getPostResponseFromNetwork(WebserviceUrl.WebServiceAddress + "update_profile_photo", object.toString());


                if (result.equals(REQUEST_FAIL) && result.equals(REQUEST_TIME_OUT))
                   return new Response("-3","Request Fail");

                else {
                    JSONObject jResult = new JSONObject(result);
                   if (jResult == null || jResult.length() <= 0)
                       return  new Response("-1","jResult null");                            //Falseتصویر بروزرسانی نشد!

                    else {
                        boolean login = jResult.getBoolean("login");
                       if (!login) {
                           return  new Response("-2","Login False");
                       }
                       else {
                            // url is compared with the text "null" because getString returns that
                            // text for a JSON null.
                            if(jResult.getBoolean("success") && !jResult.getString("url").equals("null") ) {
                                return new Response("10", jResult.getString("url"));                   //سرور برگرداند returnURL
                            }
                         }
                    }
                }
        return  new Response("0",null);
    }
    //end For UploadImageProfile

    public Response getCategories(Context context) {
        // Downloads the category list with tags, without credentials, and stores it through
        // insertCategories on a new DataBaseHandler. Returns REQUEST_FAIL, false for an empty
        // reply object or an empty category array, "-3", false on a JSONException, and "1", true
        // once stored.
        JSONObject mainObject = null, object;
        String result;
        JSONArray catsArray;
        Category to;
        JSONObject eachCatObject;
        object = new JSONObject();
        try {
            //JSONObject{"debug":1}
            object.put("debug", 1);
            result = getPostResponseFromNetwork(WebserviceUrl.WebServiceAddress + "categories", object.toString());
            if (result.equals(REQUEST_FAIL) && result.equals(REQUEST_TIME_OUT))
                return new Response(REQUEST_FAIL, false);
            else {
                mainObject = new JSONObject(result);
                if (mainObject == null || mainObject.length() <= 0)
                    return new Response(REQUEST_FAIL, false);
                catsArray = mainObject.getJSONArray("category");
                if (catsArray == null || catsArray.length() <= 0)
                    return new Response(REQUEST_FAIL, false);
                ArrayList<Category> categoryTos = new ArrayList<Category>();
                for (int i = 0; i < catsArray.length(); i++) {
                    eachCatObject = catsArray.getJSONObject(i);
                    to = new Category();
                    to.setId(eachCatObject.getInt("id"));
                    to.setCategoryName(eachCatObject.getString("name"));
                    to.setIcon(eachCatObject.getString("icon"));
                    JSONArray tagArr = eachCatObject.getJSONArray("tags");
                    ArrayList<TagOfCat> tags = new ArrayList<>();
                    for (int t = 0; t < tagArr.length(); t++) {
                        JSONObject tagObj = tagArr.getJSONObject(t);
                        TagOfCat tag = new TagOfCat();
                        tag.setId(tagObj.getInt("id"));
                        tag.setTagName(tagObj.getString("name"));
                        // Each tag records its category id as a String, read again from the
                        // category object.
                        tag.setCategoryId(String.valueOf(eachCatObject.getInt("id")));
                        tags.add(tag);
                    }
                    to.setTags(tags);
                    categoryTos.add(to);
                }
                dbHandler = new DataBaseHandler(context);
                dbHandler.openDB();
                dbHandler.insertCategories(categoryTos);
                dbHandler.closeDB();
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return new Response("-3",false);
        }
        return new Response("1",true);
    }

    //for send age and Gender and Height and Weight
    public Response sendSexAndAge(Context context , String[] values) {
        // Sends birth date, gender, height and weight in one request. values must hold at least
        // four entries in the order birthdate, gender, height, weight; fewer throws
        // ArrayIndexOutOfBoundsException, which is not caught. Codes: REQUEST_SUCCESS with the
        // weight id on success, REQUEST_SUCCESS with 0 for an empty reply object, REQUEST_FAIL,
        // null for a rejected login, "-1", null when success is false, and "-3", false on a
        // JSONException.
        JSONObject object;
        String result;
        int weightId=0;
        MySharePreference preference = new MySharePreference();
        try {
            object = new JSONObject();
            object.put("mobile", preference.mobile);
            object.put("password", preference.password);
            object.put("profile_id", preference.profile_id);
            object.put("gender", values[1]);
            object.put("birthdate", values[0]);
            object.put("height",values[2]);
            object.put("weight",values[3]);
            object.put("debug",1);
            result = RequestManager.getPostResponseFromNetwork(WebserviceUrl.WebServiceAddress + "update_important_factors", object.toString());

            if (result.equals(REQUEST_FAIL) && result.equals(REQUEST_TIME_OUT))
                return  new Response(REQUEST_FAIL,false);
            else {
            JSONObject jResult = new JSONObject(result);
                if (jResult == null || jResult.length() <= 0)
                    return new Response(REQUEST_SUCCESS ,weightId);
                else {
                  if(!jResult.getBoolean("login") )
                      return new Response(REQUEST_FAIL ,null);
                  else if (!jResult.getBoolean("success"))
                        return new Response("-1",null);
                  else {
                        // inserted_id is an object, and only its weight entry is read and
                        // returned.
                        weightId=( jResult.getJSONObject("inserted_id")).getInt("weight");

                        return new Response(REQUEST_SUCCESS ,weightId);
                    }
                    }
            }

        }  catch (JSONException e) {
            e.printStackTrace();
            return new Response("-3",false);
        }
    }
    //end for send age and Gender and Height and Weight

    public Response signUpFirstStep(String mobileNum) {
        // Starts sign-up for a mobile number. Success with error_code 0 stores the reply's
        // sms_number in preferences and returns REQUEST_SUCCESS. Error codes 1 to 4 map to "-11"
        // through "-14", and a JSONException gives "-3". Any other reply leaves the response null,
        // which callers must check.
        preferencesManager = new PreferencesManager(G.context);
        JSONObject object;
        Response response = null;
        String result;
        JSONObject jResult;
        object = new JSONObject();
        try {
            // The number is trimmed before sending. A null mobileNum throws NullPointerException,
            // which the JSONException catch does not handle.
            object.put("mobile", mobileNum.trim());
            result = getPostResponseFromNetwork(WebserviceUrl.WebServiceAddress + "signup_first_step", object.toString());
            if (result.equals(REQUEST_FAIL) && result.equals(REQUEST_TIME_OUT))
                response = new Response(REQUEST_FAIL_DUPLICATE_EMAIL, null);
            else {
                jResult = new JSONObject(result);
                if (jResult.getBoolean("success") && jResult.getInt("error_code") == 0) {
                    response = new Response(REQUEST_SUCCESS, null);
                    // The sms_number is stored only on this success path; failure codes leave the
                    // previous value in preferences.
                    preferencesManager.setSmsNumber(jResult.getString("sms_number"));

                } else if (jResult.getInt("error_code") == 1)
                    response = new Response("-11", null);
                else if (jResult.getInt("error_code") == 2)
                    response = new Response("-12", null);
                else if (jResult.getInt("error_code") == 3)
                    response = new Response("-13", null);
                else if (jResult.getInt("error_code") == 4)
                    response = new Response("-14", null);

            }


        } catch (JSONException e) {
            e.printStackTrace();
            response = new Response("-3", null);
        }
        return response;
    }

    /**
     * Changes the username and email, plus the password when all three password arguments are
     * non-null. Error codes map 1 to "-11", 2 to "-12", 3 to "-15", 4 to "-16", 5 to "-17" and 9
     * to "-18". Success with error_code 0 returns REQUEST_SUCCESS with the stored profile id, a
     * JSONException gives "-3", and any other reply returns null.
     */
    public Response changeProfile(String username, String email, String oldPassword, String newPassword, String reTypeNewPassword) {
        JSONObject object;
        Response response = null;
        String result;
        JSONObject jResult;
        MySharePreference preference = new MySharePreference();
        object = new JSONObject();
        try {
            object.put("username", username);
            object.put("email", email);
            // If any of the three password values is null, none of them is sent.
            if (oldPassword != null && newPassword != null && reTypeNewPassword != null) {
                object.put("old_password", oldPassword.trim());
                object.put("password", newPassword.trim());
                object.put("re_password", reTypeNewPassword.trim());
            }
            object.put("profile_id", preference.profile_id);
            result = getPostResponseFromNetwork(WebserviceUrl.WebServiceAddress + "change_profile", object.toString());
            if (result.equals(REQUEST_FAIL) && result.equals(REQUEST_TIME_OUT))
                response = new Response(REQUEST_FAIL_DUPLICATE_EMAIL, null);
            else {
                jResult = new JSONObject(result);
                if (jResult.getBoolean("success") && jResult.getInt("error_code") == 0) {
                    response = new Response(REQUEST_SUCCESS, preference.profile_id);
                } else if (jResult.getInt("error_code") == 1) {
                    response = new Response("-11", null);
                } else if (jResult.getInt("error_code") == 2) {
                    response = new Response("-12", null);
                } else if (jResult.getInt("error_code") == 3) {
                    response = new Response("-15", null);
                } else if (jResult.getInt("error_code") == 4) {
                    response = new Response("-16", null);
                } else if (jResult.getInt("error_code") == 5) {
                    response = new Response("-17", null);
                } else if (jResult.getInt("error_code") == 9) {
                    response = new Response("-18", null);
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
            response = new Response("-3", null);
        }
        return response;
    }

    /**
     * Completes sign-up with the short code from the first step. Success returns REQUEST_SUCCESS
     * with the new profile_id string. Error codes 1 to 6 map to "-11", "-12", "-15", "-16", "-17"
     * and "-18", and 9 maps to "-19", unlike changeProfile, where 9 gives "-18". A JSONException
     * gives "-3", and any other reply null.
     */
    public Response signUpSecondStep(String mobileNum, String password, String email, String shortCode, String username) {

        JSONObject object;
        Response response = null;
        String result;
        JSONObject jResult;
        object = new JSONObject();
        try {
            object.put("mobile", mobileNum.trim());
            object.put("password", password.trim());
            object.put("email", email.trim());
            // username is sent untrimmed, while the other four values are trimmed. A null mobile,
            // password, email or shortCode throws NullPointerException outside the catch.
            object.put("username", username);
            object.put("short_code", shortCode.trim());

            result = getPostResponseFromNetwork(WebserviceUrl.WebServiceAddress + "signup_second_step", object.toString());
            if (result.equals(REQUEST_FAIL) && result.equals(REQUEST_TIME_OUT))
                response = new Response(REQUEST_FAIL_DUPLICATE_EMAIL, null);
            else {
                jResult = new JSONObject(result);
                if (jResult.getBoolean("success") && jResult.getInt("error_code") == 0) {
                    response = new Response(REQUEST_SUCCESS, jResult.getString("profile_id"));
                } else if (jResult.getInt("error_code") == 1) {
                    response = new Response("-11", null);
                } else if (jResult.getInt("error_code") == 2) {
                    response = new Response("-12", null);
                } else if (jResult.getInt("error_code") == 3) {
                    response = new Response("-15", null);
                } else if (jResult.getInt("error_code") == 4) {
                    response = new Response("-16", null);
                } else if (jResult.getInt("error_code") == 5) {
                    response = new Response("-17", null);
                } else if (jResult.getInt("error_code") == 6) {
                    response = new Response("-18", null);
                } else if (jResult.getInt("error_code") == 9) {
                    response = new Response("-19", null);
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
            response = new Response("-3", null);
        }
        return response;
    }

    /**
     * Requests a password reset for a mobile number. A failed or timed-out request returns
     * REQUEST_FAIL_DUPLICATE_EMAIL. Error codes 1 to 4 map to "-11" through "-14", success with
     * error_code 0 gives REQUEST_SUCCESS, a JSONException gives "-3", and any other reply null.
     */
    public Response resetPass(String mobileNum) {
        JSONObject object;
        Response response = null;
        String result;
        JSONObject jResult;
        object = new JSONObject();
        try {
            object.put("mobile", mobileNum.trim());
            object.put("debug", 1);
            result = getPostResponseFromNetwork(WebserviceUrl.WebServiceAddress + "reset_password", object.toString());
            if (result.equals(REQUEST_FAIL) || result.equals(REQUEST_TIME_OUT))
                response = new Response(REQUEST_FAIL_DUPLICATE_EMAIL, null);
            else {
                jResult = new JSONObject(result);
                if (jResult.getBoolean("success") && jResult.getInt("error_code") == 0) {
                    response = new Response(REQUEST_SUCCESS, null);
                } else if (jResult.getInt("error_code") == 1) {
                    response = new Response("-11", null);
                } else if (jResult.getInt("error_code") == 2) {
                    response = new Response("-12", null);
                } else if (jResult.getInt("error_code") == 3) {
                    response = new Response("-13", null);
                } else if (jResult.getInt("error_code") == 4) {
                    response = new Response("-14", null);
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
            response = new Response("-3", null);
        }
        return response;
    }

    /**
     * Sends the full editable profile, with first and last name Base64-encoded and the credentials
     * taken from the EditProfileTo rather than from preferences. With login true, success gives
     * REQUEST_SUCCESS, error_code 1 gives "-11", error_code 7 gives "-16", and anything else gives
     * null. login false gives "0", and a JSONException "-3".
     */
    public Response editProfile(EditProfileTo to) {
        JSONObject object;
        Response response = null;
        String result;
        JSONObject jResult;
        object = new JSONObject();
        try {
            object.put("username", to.getUsername());
            object.put("password", to.getPassword());
            object.put("profile_id", to.getProfileId());
            object.put("first_name", changedBase64(to.getName()));
            object.put("last_name", changedBase64(to.getFamily()));
            object.put("gender", to.getGender());
            object.put("is_married", to.getIsMarried());
            // The EditProfileTo's age value is sent under the birthdate key.
            object.put("birthdate", to.getAge());
            object.put("height", to.getHeight());
            object.put("blood_type", to.getBloodType());
            object.put("email", to.getEmail());
            object.put("debug", 1);

            result = getPostResponseFromNetwork(WebserviceUrl.WebServiceAddress + "edit_profile", object.toString());
            if (result.equals(REQUEST_FAIL) && result.equals(REQUEST_TIME_OUT))
                response = new Response("-4", null);
            else {
                jResult = new JSONObject(result);
                if (jResult.getBoolean("login")) {
                    if (jResult.getBoolean("success")) {
                        response = new Response(REQUEST_SUCCESS, null);
                    } else if (jResult.getInt("error_code") == 1) {
                        response = new Response("-11", null);
                    } else if (jResult.getInt("error_code") == 7) {
                        response = new Response("-16", null);
                    }
                } else {
                    response = new Response("0", null);
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
            response = new Response("-3", null);
        }
        return response;
    }

    /**
     * Changes the password using the current and new password from EditProfileTo. With login true,
     * success gives REQUEST_SUCCESS, error_code 1 gives "-11", and other codes give null. login
     * false gives "0", and a JSONException "-3".
     */
    public Response changePassword(EditProfileTo to) {
        JSONObject object;
        Response response = null;
        String result;
        JSONObject jResult;
        object = new JSONObject();
        try {
            object.put("username", to.getUsername());
            object.put("password", to.getPassword());
            object.put("new_password", to.getNewPassword());
            object.put("debug", 1);
            result = getPostResponseFromNetwork(WebserviceUrl.WebServiceAddress + "change_password", object.toString());
            if (result.equals(REQUEST_FAIL) && result.equals(REQUEST_TIME_OUT))
                response = new Response("-4", null);
            else {
                jResult = new JSONObject(result);
                if (jResult.getBoolean("login")) {
                    if (jResult.getBoolean("success")) {
                        response = new Response(REQUEST_SUCCESS, null);
                    } else if (jResult.getInt("error_code") == 1) {
                        response = new Response("-11", null);
                    }
                } else {
                    response = new Response("0", null);
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
            response = new Response("-3", null);
        }
        return response;
    }

    /**
     * Registers a push registration id under the key gsm_id. Success gives REQUEST_SUCCESS,
     * error_code 1 gives "-11", other failures give null, and a JSONException gives "-3".
     */
    public Response addGCM(String registerId) {
        JSONObject object;
        Response response = null;
        String result;
        JSONObject jResult;
        object = new JSONObject();
        try {
            object.put("gsm_id", registerId);
            object.put("debug", 1);
            result = getPostResponseFromNetwork(WebserviceUrl.WebServiceAddress + "add_gsm", object.toString());
            if (result.equals(REQUEST_FAIL) && result.equals(REQUEST_TIME_OUT))
                response = new Response("-4", null);
            else {
                jResult = new JSONObject(result);
                if (jResult.getBoolean("success")) {
                    response = new Response(REQUEST_SUCCESS, null);
                } else if (jResult.getInt("error_code") == 1) {
                    response = new Response("-11", null);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            response = new Response("-3", null);
        }
        return response;
    }

    /**
     * Refreshes the like count, the user's own like and the comment count for articles between
     * minDate and maxDate, writing each into local tables and returning them. The payload is a
     * list of int arrays {articleId, likeCount, isLike, comCount}. A JSONException returns "0",
     * null; a failed or unsuccessful request returns "1" with an empty list.
     */
    public Response getLikeNComCount(Context context, String maxDate, String minDate) {
        ArrayList<int[]> counts = new ArrayList<>();
        JSONObject object;
        MySharePreference preference = new MySharePreference();
        PreferencesManager mManager = new PreferencesManager(context);
        try {
            object = new JSONObject();
            object.put("date_max", maxDate);
            object.put("date_min", minDate);
            // Only the profile id is added when signed in; no mobile or password is sent.
            if (mManager.getSignIn())
                object.put("profile_id", preference.profile_id);
            String result = getPostResponseFromNetwork(WebserviceUrl.WebServiceAddress + "get_count_like", object.toString());
            if (!result.equals(REQUEST_FAIL) && !result.equals(REQUEST_TIME_OUT)) {
                JSONObject jResult = new JSONObject(result);
                 if (jResult != null || jResult.length() > 0){
                   if(jResult.getBoolean("success")) {
                       if(jResult.getInt("error_code") == 0){
                           JSONArray likeArray = jResult.getJSONArray("count_like");
                           JSONArray comArray = jResult.getJSONArray("count_comment");
                           JSONObject likeObject, comObject;
                           dbHandler = DataBaseHandler.getInstance(context);
                           for (int i = 0; i < likeArray.length() ; i++){
                               likeObject = likeArray.getJSONObject(i);
                               // The comment array is read at the same index as the like array, so
                               // it must be at least as long. A shorter one throws JSONException
                               // after earlier articles have already been updated.
                               comObject = comArray.getJSONObject(i);
                               int articleId = Integer.parseInt(likeObject.getString("title_id"));
                               int likeCount = likeObject.getInt("count");
                               int isLike = likeObject.getInt("is_like");
                               int comCount = comObject.getInt("count");
                               // Example: title_id "42", count 7, is_like 1 and a comment count of
                               // 3 give {42, 7, 1, 3}.
                               counts.add(new int[]{articleId, likeCount, isLike, comCount});
                               // Each of the three updates opens and closes the handler
                               // separately, so a failure in one leaves the earlier updates
                               // committed.
                               dbHandler.openDB();
                               dbHandler.updateLikeCount(articleId, likeCount);
                               dbHandler.closeDB();
                               dbHandler.openDB();
                               dbHandler.updateMyLikeFor(articleId, isLike);
                               dbHandler.closeDB();
                               dbHandler.openDB();
                               dbHandler.updateCommentCount(articleId, comCount);
                               dbHandler.closeDB();
                           }
                       }
                   }
                 }
            }
        } catch (JSONException e) {
            return new Response("0", null);
        }
        return new Response("1", counts);
    }//End getLikeNComCount

    /**
     * Loads an author's profile as a positional list of ten strings: first name, last name, email,
     * mobile, image, cover, description, website, instagram and speciality. error_code 1 returns
     * "-1", null, a JSONException returns "0", null, and a reply with success false returns "1"
     * with an empty list.
     */
    public Response getAuthorDescription(Context context, String authorId) {
        ArrayList<Object> arrayList = new ArrayList<>();
        JSONObject object;
        new MySharePreference();
        try {
            object = new JSONObject();
            object.put("author_id", authorId);
            String result = getPostResponseFromNetwork(WebserviceUrl.WebServiceAddress + "get_author", object.toString());
            if (result.equals(REQUEST_FAIL) && result.equals(REQUEST_TIME_OUT))
                arrayList = null;
            else {
                JSONObject jResult = new JSONObject(result);
                if (jResult == null && jResult.length() <= 0)
                    arrayList = null;
                else {
                    if (jResult.getBoolean("success")) {
                        if (jResult.getInt("error_code") == 0) {
                            JSONObject authorObject = jResult.getJSONObject("author");
                            arrayList.add(authorObject.getString("firstname"));
                            arrayList.add(authorObject.getString("lastname"));
                            arrayList.add(authorObject.getString("email"));
                            arrayList.add(authorObject.getString("mobile"));
                            arrayList.add(authorObject.getString("image"));
                            arrayList.add(authorObject.getString("cover"));
                            arrayList.add(authorObject.getString("description"));
                            arrayList.add(authorObject.getString("website"));
                            arrayList.add(authorObject.getString("instagram"));
                            arrayList.add(authorObject.getString("speciality"));
                        } else if (jResult.getInt("error_code") == 1) {
                            return new Response("-1", null);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            return new Response("0", null);
        }
        return new Response("1", arrayList);
    }//End getAuthorDescription

    /**
     * Loads a page of one author's posts for the given date, marking each one favorite or not from
     * the local favorite table. Returns "1" with an ArrayList<CustomHomeTo>, which is empty when
     * count is 0, or "0", null on a JSONException. Nothing is written locally.
     */
    public Response getAuthorPosts(Context context, String authorId, String date) {
        ArrayList<CustomHomeTo> customHomeTos = new ArrayList<>();
        JSONObject object;
        MySharePreference preference = new MySharePreference();
        PreferencesManager mManager = new PreferencesManager(context);
        dbHandler = DataBaseHandler.getInstance(context);
        try {
            object = new JSONObject();
            if (mManager.getSignIn()) {
                object.put("mobile", preference.mobile);
                object.put("password", preference.password);
                object.put("profile_id", preference.profile_id);
            }
            object.put("date", date);
            object.put("author_id", authorId);
            // Uses "feeds_author_old" for signed-in users and "feeds_author_old2" for guests.
            String result = getPostResponseFromNetwork(WebserviceUrl.WebServiceAddress + "feeds_author_old" + (mManager.getSignIn() ? "" : "2"), object.toString());
            if (result.equals(REQUEST_FAIL) && result.equals(REQUEST_TIME_OUT))
                customHomeTos = null;
            else {
                JSONObject jResult = new JSONObject(result);
                if (jResult == null && jResult.length() <= 0)
                    customHomeTos = null;
                else {
                    JSONObject authorObject, aFeed;
                    JSONArray authorFeeds;
                    // Feeds are read only when count is positive. The count is not compared with
                    // the length of the feeds array.
                    if (jResult.getInt("count") > 0) {
                        authorFeeds = jResult.getJSONArray("feeds");
                        for (int i = 0; i < authorFeeds.length(); i++) {
                            aFeed = authorFeeds.getJSONObject(i);
                            CustomHomeTo customHomeTo = new CustomHomeTo();
                            customHomeTo.setId(Integer.parseInt(aFeed.getString("id")));
                            customHomeTo.setTitle(aFeed.getString("title"));
                            customHomeTo.setContent(aFeed.getString("content"));
                            customHomeTo.setImage(aFeed.getString("photo"));
                            customHomeTo.setDate(aFeed.getString("date"));
                            customHomeTo.setCommentCount(String.valueOf(aFeed.getInt("comment_count")));
                            customHomeTo.setLikeCount(String.valueOf(aFeed.getInt("like_count")));
                            customHomeTo.setMyLike((aFeed.getBoolean("is_liked")) ? "1" : "-1");
                            customHomeTo.setHasVideo(aFeed.getBoolean("has_video"));
                            // Favorite status comes from the local favorite table via selectId,
                            // not from the reply.
                            if (dbHandler.selectId("favorite", Integer.parseInt(aFeed.getString("id")))) {
                                customHomeTo.setFavorite("1");
                            } else {
                                customHomeTo.setFavorite("0");
                            }
                            // Unlike the feed methods, the author is required here: an empty
                            // author array throws and the whole page returns "0".
                            authorObject = (aFeed.getJSONArray("author")).getJSONObject(0);
                            customHomeTo.setIcon(authorObject.getString("author_photo"));
                            customHomeTo.setAuthorId(authorObject.getString("profile_id"));
                            // job_title fills both the bottom title and the expertise.
                            customHomeTo.setBottomTitle(authorObject.getString("job_title"));
                            customHomeTo.setExpertise(authorObject.getString("job_title"));
                            customHomeTo.setProfileName(authorObject.getString("firstname"));
                            customHomeTo.setProfileFamily(authorObject.getString("lastname"));
                            customHomeTos.add(customHomeTo);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            return new Response("0", null);
        }
        return new Response("1", customHomeTos);
    }//End getAuthorPosts

    /**
     * Searches for tags matching sKey and returns, for each one, its id, name, category name and
     * article count as TagOfCat objects. Uses "count_tag" or "count_tag2" depending on sign-in
     * state. A JSONException returns "0", null.
     */
    public Response getCountOfTags(Context context, String sKey) {
        ArrayList<TagOfCat> tagOfCats = new ArrayList<>();
        TagOfCat tag;
        MySharePreference preference = new MySharePreference();
        JSONObject object;
                object = new JSONObject();
        PreferencesManager mManager = new PreferencesManager(context);
        try {
            if (mManager.getSignIn()) {
                object.put("mobile", preference.mobile);
                object.put("password", preference.password);
                object.put("profile_id", preference.profile_id);
            }
            object.put("search_key", sKey);
            String result = getPostResponseFromNetwork(WebserviceUrl.WebServiceAddress + "count_tag" + (mManager.getSignIn() ? "" : "2"), object.toString());
            if (result.equals(REQUEST_FAIL) && result.equals(REQUEST_TIME_OUT))
                return new Response(REQUEST_FAIL, null);
            else {
                JSONObject jResult = new JSONObject(result);
                if (jResult == null && jResult.length() <= 0)
                    tagOfCats = null;
                else {
                    JSONArray tagsArray = jResult.getJSONArray("feeds");
                    JSONObject tagObj;
                    for (int i = 0; i < tagsArray.length(); i++) {
                        tagObj = tagsArray.getJSONObject(i);
                        tag = new TagOfCat();
                        tag.setId(tagObj.getInt("tag_id"));
                        tag.setTagName(tagObj.getString("tag_name"));
                        tag.setCategoryName(tagObj.getString("category"));
                        // count_title is kept as a String on the TagOfCat.
                        tag.setTagCount(tagObj.getString("count_title"));
                        tagOfCats.add(tag);
                    }
                }
            }
        } catch (JSONException e) {
            return new Response("0", null);
        }
        return new Response("1", tagOfCats);
    }//End getCountOfTags

    /**
     * Runs a content search for sKey and stores the hits in the search table. Returns "-4", false
     * when the network helper fails or times out, and "0", false on a JSONException or any
     * author-parsing error. Otherwise it returns "1", true once the hits are stored, even when
     * there are none.
     */
    public Response getSearchResult(Context context, String sKey) {
        ArrayList<HomeTo> homeTos = new ArrayList<>();
        HomeTo homeTo;
        JSONObject object;
        boolean status = false;
        PreferencesManager mManager = new PreferencesManager(context);
        ArrayList<String> articles = new ArrayList<>();
        MySharePreference preference = new MySharePreference();
        dbHandler = DataBaseHandler.getInstance(context);
        // The previous search content is cleared before the request, so a failed search leaves the
        // search table empty.
        DataBaseHandler.deleteSearchContent();
        try {
            object = new JSONObject();
            if (mManager.getSignIn()) {
                object.put("mobile", preference.mobile);
                object.put("password", preference.password);
                object.put("profile_id", preference.profile_id);
            }
            object.put("search_key", sKey);
            String result = getPostResponseFromNetwork(WebserviceUrl.WebServiceAddress + "search_content" + (mManager.getSignIn() ? "" : "2"), object.toString());
            if (result.equals(REQUEST_FAIL) || result.equals(REQUEST_TIME_OUT))
                return new Response("-4", false);
            else {
                JSONObject jResult = new JSONObject(result);
                if (jResult == null && jResult.length() <= 0)
                    status = false;
                else {
                    JSONObject feedsItem;
                    JSONArray feeds = jResult.getJSONArray("feeds");
                    for (int i = 0; i < feeds.length(); i++) {
                        homeTo = new HomeTo();
                        feedsItem = feeds.getJSONObject(i);
                        ArticleTo articleTo = new ArticleTo();
                        articleTo.setId(Integer.parseInt(feedsItem.getString("id")));
                        articleTo.setTitle(feedsItem.getString("title"));
                        articleTo.setArticleText(feedsItem.getString("content"));
                        articleTo.setImageUrl(feedsItem.getString("photo"));
                        articleTo.setCategoryId(Integer.parseInt(feedsItem.getString("category_id")));
                        articleTo.setMyLike(feedsItem.getBoolean("is_liked") ? "1" : "-1");
                        articleTo.setLikeCount(feedsItem.getString("like_count"));
                        articleTo.setCommentsCount(feedsItem.getString("comment_count"));
                        articleTo.setHasVideo(feedsItem.getBoolean("has_video"));
                        articleTo.setDate(feedsItem.getString("date"));
                        try {
                            JSONArray authorArray = feedsItem.getJSONArray("author");
                            if (!authorArray.equals(null) && authorArray.length() > 0) {
                                JSONObject authorObject = authorArray.getJSONObject(0);
                                AuthorTo authorTo = new AuthorTo();
                                authorTo.setId(Integer.parseInt(authorObject.getString("profile_id")));
                                authorTo.setAuthorName(authorObject.getString("firstname"));
                                authorTo.setAuthorFamily(authorObject.getString("lastname"));
                                authorTo.setImageUrl(authorObject.getString("author_photo"));
                                authorTo.setExpertise(authorObject.getString("job_title"));
                                articleTo.setAuthorTo(authorTo);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any author error aborts the whole search with "0", whereas the feed
                            // methods ignore such errors and keep the item.
                            return new Response("0", false);
                        }
                        homeTo.setArticle(articleTo);
                        homeTos.add(homeTo);
                    }
                    // status is set after the loop, so an empty feeds array still stores an empty
                    // list and returns true.
                    status = true;
                }
            }
            if (status) {
                dbHandler.openDB();
                dbHandler.insertIntoSearch(homeTos);
                dbHandler.closeDB();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return new Response("0", false);
        }
        return new Response("1", status);
    }//End getSearchResult
}
