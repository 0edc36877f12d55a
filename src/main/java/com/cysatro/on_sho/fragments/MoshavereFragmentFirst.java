/*
 * Shows the user's consultations as a list, filling it first from the local database and, when
 * that is empty, from a network request. Two AsyncTask subclasses ask RequestManager for the
 * consultation list; on a response code of "1" they reread the consultations from the database,
 * not from the response. They then point moshavereTos and a new MoshavereAdapter at that same
 * list. readFromNet shows a progress dialog and starts only when the database is empty, while
 * readFromNetInBackground runs quietly from swipe-to-refresh or refreshInBackground. The swiped
 * flag blocks a second swipe request until stopRefreshing clears it, onStop cancels or mutes
 * running tasks, and a code of "-1" opens MyAlertDialog.
 */
package com.cysatro.on_sho.fragments;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cysatro.on_sho.ActivityMoshavere;
import com.cysatro.on_sho.G;
import com.cysatro.on_sho.R;
import com.cysatro.on_sho.adapter.MoshavereAdapter;
import com.cysatro.on_sho.classes.MoshavereTo;
import com.cysatro.on_sho.customDialog.DialogSexAndAge;
import com.cysatro.on_sho.interfaces.IDismissUpdateDialog;
import com.cysatro.on_sho.storage.DataBaseHandler;
import com.cysatro.on_sho.storage.PreferencesManager;
import com.cysatro.on_sho.tools.MyAlertDialog;
import com.cysatro.on_sho.tools.TypeFaceSetter;
import com.cysatro.on_sho.webservice.InternetConnection;
import com.cysatro.on_sho.webservice.RequestManager;
import com.cysatro.on_sho.webservice.Response;

import java.util.ArrayList;

/**
 * Implementing IDismissUpdateDialog lets DialogSexAndAge, which is handed this fragment, close
 * itself through dismissDialog.
 */
public class MoshavereFragmentFirst extends Fragment implements IDismissUpdateDialog{

    private TextView txtNewMoshavere;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView txtFirstTop;
    private TextView txtFirstTop1;
    private ArrayList<MoshavereTo> moshavereTos;
    private DataBaseHandler dbHandler;
    private ListView moshavereList;
    private MoshavereAdapter adapter;
    private LinearLayout llBlank;
    private LinearLayout llList;
    private TextView txtFirst;
    private TextView txtSecond;
    private TextView txtThird;
    private PreferencesManager manager;
    private DialogSexAndAge dialogSexAndAge;
    /**
     * Both tasks share this list: doInBackground resets it on a worker thread, and onPostExecute
     * replaces it with the database result on the UI thread.
     */
    private ArrayList<MoshavereTo> moshavereTosReadFromNet = null;
    private RequestManager requestManager;
    /**
     * The task references are kept so onStop can reach whichever task is still running.
     */
    private readFromNet mReadFromNet;
    private readFromNetInBackground mReadFromNetInBackground;
    /**
     * True from the moment a swipe starts a request until stopRefreshing runs, so repeated swipes
     * never queue overlapping requests.
     */
    private boolean swiped = false;


    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_moshavere_first, container, false);

        //***********************************init***********************************************
        txtNewMoshavere = (TextView)view.findViewById(R.id.txt_new_moshavere);
        txtFirstTop = (TextView)view.findViewById(R.id.txt_first_top);
        txtFirstTop1 = (TextView)view.findViewById(R.id.txt_first_top1);
        txtFirst = (TextView)view.findViewById(R.id.txt_first);
        txtSecond = (TextView)view.findViewById(R.id.txt_second);
        txtThird = (TextView)view.findViewById(R.id.txt_third);
        llBlank = (LinearLayout)view.findViewById(R.id.first_page_moshavere_blank);
        llList = (LinearLayout)view.findViewById(R.id.first_page_moshavere_not_blank);
        moshavereList = (ListView)view.findViewById(R.id.moshavere_first_page_list);


        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.activity_moshavere_swipe_refresh_layout);

        //******************************set font************************************************************
        TypeFaceSetter.setTypeFace(getActivity(),txtNewMoshavere);
        TypeFaceSetter.setTypeFaceMedium(getActivity(), txtFirstTop);
        TypeFaceSetter.setTypeFaceNormal(getActivity(), txtFirstTop1);
        TypeFaceSetter.setTypeFace(getActivity(), txtFirst);
        TypeFaceSetter.setTypeFace(getActivity(), txtSecond);
        TypeFaceSetter.setTypeFace(getActivity(), txtThird);

        moshavereTos =  new ArrayList<MoshavereTo>();

        dbHandler = DataBaseHandler.getInstance(getActivity());
        dbHandler.openDB();
            // The database result replaces the empty list from the line above, and its size
            // decides between the list and the blank layout.
            moshavereTos = dbHandler.getConsultation();
        dbHandler.closeDB();

        swipeRefreshLayout.setColorScheme(R.color.header);
        
        swipeRefreshLayout.setOnRefreshListener( new SwipeRefreshLayout.OnRefreshListener(){
            @Override
            public void onRefresh() {

                if(!swiped){
                    swiped = true;
                    callGetMessagesWebService();
                }
            }
        });

        // When the database already has rows, no network call is made here; a fresh fetch then
        // needs a swipe.
        if(moshavereTos.size() > 0){

            adapter = new MoshavereAdapter(getActivity(),moshavereTos);
            moshavereList.setAdapter(adapter);

        }else{

            llBlank.setVisibility(View.VISIBLE);
            llList.setVisibility(View.GONE);
            if(InternetConnection.checkInternetConnection(getActivity())){
            // From Honeycomb on, the thread pool executor lets this task run alongside other
            // AsyncTasks rather than waiting on the default serial executor.
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                mReadFromNet = new readFromNet();
                mReadFromNet.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);

            } else {
                mReadFromNet = new readFromNet();
                mReadFromNet.execute();
            }
            }else{
                // Without a connection the blank layout stays and only a toast is shown.
                Toast.makeText(getActivity(),R.string.INTERNET_CONNECTION_FAIL, Toast.LENGTH_SHORT).show();
            }
        }

        txtNewMoshavere.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                dbHandler.openDB();
                    boolean status = dbHandler.getAgeAndSex();
                dbHandler.closeDB();

                // The boolean from getAgeAndSex picks the path: true opens the sex-and-age dialog
                // with this fragment as its dismiss callback, and false switches the activity to
                // view 9.
                if(status){
                    dialogSexAndAge = new DialogSexAndAge(getActivity(),MoshavereFragmentFirst.this);
                    dialogSexAndAge.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialogSexAndAge.show();
                }else{
                    ((ActivityMoshavere)getActivity()).displayView(9,true,null);
                }
            }
        });

        moshavereList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                dbHandler.openDB();
                    // The position indexes moshavereTos, which every refresh sets to the same list
                    // given to the adapter, so the tapped row and the record read here match.
                    String name = dbHandler.getProfileName(moshavereTos.get(position).getProfileId());
                    // The item is marked as read before navigation, inside the same open and close
                    // of the database.
                    dbHandler.setReadedValue(String.valueOf(moshavereTos.get(position).getId()));
                dbHandler.closeDB();
                Bundle bundle = new Bundle();
                // These bundle keys are what view 10 receives for the chosen consultation.
                bundle.putInt("consultationId",moshavereTos.get(position).getId());
                bundle.putString("medicalSectionName",moshavereTos.get(position).getTitle());
                bundle.putString("profile",name);
                bundle.putInt("profileId",moshavereTos.get(position).getProfileId());
                bundle.putInt("medicalSectionId",moshavereTos.get(position).getId());
                ((ActivityMoshavere)getActivity()).displayView(10, true, bundle);
            }
        });



        return view;
    }

    @Override
    public void onStop() {
        // cancel(true) stops onPostExecute from updating the views; the background task cannot be
        // cancelled this way, so it is told instead that the fragment is hidden.
        if(mReadFromNet !=null)
            mReadFromNet.cancel(true);

        if(mReadFromNetInBackground!=null){
            mReadFromNetInBackground.fragmentNotVisible(true);
        }

        super.onStop();
    }

    @SuppressLint("NewApi")
    public void showList() {

        // Layouts are switched only when the list is hidden, and the adapter is rebuilt over the
        // current moshavereTos on every call.
        if(llList.getVisibility() == View.GONE){
            llList.setVisibility(View.VISIBLE);
            llBlank.setVisibility(View.GONE);
        }

            adapter = new MoshavereAdapter(getActivity(),moshavereTos);
            moshavereList.setAdapter(adapter);
            adapter.notifyDataSetChanged();
    }

    public void refreshInBackground() {
        // The connectivity check uses G.currentActivity, and with no connection this returns
        // without a toast or any spinner change.
        if(InternetConnection.checkInternetConnection(G.currentActivity)){

        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            mReadFromNetInBackground = new readFromNetInBackground();
            mReadFromNetInBackground.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);

        } else {
            mReadFromNetInBackground = new readFromNetInBackground();
            mReadFromNetInBackground.execute();
        }
        }
    }

    @Override
    public void dismissDialog() {
        // The null check covers the case where the dialog was never created, because the button
        // was never tapped or getAgeAndSex returned false.
        if (dialogSexAndAge != null) {
            if (dialogSexAndAge.isShowing()) {
                dialogSexAndAge.dismiss();
            }
        }
    }

    public class readFromNet extends AsyncTask<Void, Integer, Response> {


        /**
         * Built when the task is constructed on the UI thread, so getActivity must be non-null at
         * that moment.
         */
        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        /**
         * Volatile because onCancelled writes it on the UI thread while doInBackground reads it on
         * a worker thread.
         */
        private volatile boolean run = true;

        @Override
        protected void onCancelled() {

            run = false;
            progressDialog.hide();
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage(getString(R.string.getInfoWait));
            progressDialog.show();
        }

        @Override
        protected Response doInBackground(Void... arg0) {
            Response response = null;
            // When run is false the method returns null, which onPostExecute treats as neither "1"
            // nor "-1", so nothing changes.
            if (run) {

                moshavereTosReadFromNet = new ArrayList<MoshavereTo>();
                RequestManager manager = new RequestManager();

                response = manager.getConsultationList(getActivity(), 0,null);

            }
            return response;
        }

        @Override
        protected void onPostExecute(Response result) {
            super.onPostExecute(result);
            progressDialog.hide(); // on every outcome, an error code and a null result included

            // The ternary turns a null result into false, so a failed request cannot throw here;
            // for example a null response skips both branches.
            if(result!=null?result.getResponseCode().equals("1"):false) {

                dbHandler.openDB();

                moshavereTosReadFromNet = dbHandler.getConsultation();

                dbHandler.closeDB();
                // A cancelled task still reaches this point, but it leaves the views alone.
                if (!isCancelled()) {

                    progressDialog.hide();

                    // A non-empty list fills the view, an empty one leaves the blank layout with
                    // no message, and only a null list shows the connection toast.
                    if (moshavereTosReadFromNet != null && moshavereTosReadFromNet.size() > 0) {
                        if (llBlank.getVisibility() == View.VISIBLE) {
                            llBlank.setVisibility(View.GONE);
                            llList.setVisibility(View.VISIBLE);
                        }

                        // Reassigning moshavereTos keeps item clicks indexing the list the adapter
                        // now shows.
                        moshavereTos = moshavereTosReadFromNet;

                        adapter = new MoshavereAdapter(getActivity(), moshavereTosReadFromNet);
                        moshavereList.setAdapter(adapter);
                    } else if (moshavereTosReadFromNet == null) {
                        Toast.makeText(getActivity(), getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
                    }
                }
            }else if(result!=null?result.getResponseCode().equals("-1"):false){
                MyAlertDialog.ShowDialogBox();
            }

        }
    }

    /**
     * Refreshes the list without a progress dialog. Swipe-to-refresh and refreshInBackground() start it. It
     * always ends by calling stopRefreshing, even when the fragment is no longer visible, so the
     * spinner and the swiped flag get reset.
     */
    public class readFromNetInBackground extends AsyncTask<Void, Integer, Response> {


        /**
         * Not volatile: onStop sets it and onPostExecute reads it, both on the UI thread.
         */
        private boolean fragmentNotVisible = false;
        /**
         * Called from onStop with true; nothing here sets it back, so a task muted once stays
         * muted.
         */
        public void fragmentNotVisible(Boolean isNot){
            this.fragmentNotVisible = isNot;
        }

        @Override
        protected Response doInBackground(Void... arg0) {
            // The request runs whether or not the fragment is still visible; only the view update
            // afterwards checks visibility.
            moshavereTosReadFromNet = new ArrayList<MoshavereTo>();
            RequestManager manager = new RequestManager();
            return manager.getConsultationList(getActivity(), 0,null);
        }

        @Override
        protected void onPostExecute(Response result) {
            Log.i("ASDFGHJ","onPost");
            // When the fragment is hidden the response is dropped without a database read or view
            // change, but stopRefreshing still runs below.
            if (!fragmentNotVisible){
                Log.i("ASDFGHJ","onPost1");
                if (result != null?result.getResponseCode().equals("1"):false) {
                    Log.i("ASDFGHJ","onPost2");

                        dbHandler.openDB();
                        moshavereTosReadFromNet = dbHandler.getConsultation();
                        dbHandler.closeDB();

                        // Unlike readFromNet, an empty database result still replaces the list
                        // here, so a refresh can show an empty list.
                        if (llBlank.getVisibility() == View.VISIBLE){
                            Log.i("ASDFGHJ","onPost3");
                            llBlank.setVisibility(View.GONE);
                            Log.i("ASDFGHJ","onPost4");
                            llList.setVisibility(View.VISIBLE);
                            Log.i("ASDFGHJ","onPost5");}

                            moshavereTos = moshavereTosReadFromNet;

                        Log.i("ASDFGHJ","onPost6");
                            adapter = new MoshavereAdapter(getActivity(), moshavereTosReadFromNet);
                        Log.i("ASDFGHJ","onPost7");
                            moshavereList.setAdapter(adapter);
                        Log.i("ASDFGHJ","onPost8");
                }
                else if(result!=null?result.getResponseCode().equals("-1"):false){
                    MyAlertDialog.ShowDialogBox();
                }
            }
            // stopRefreshing acts only when the spinner is on, so a run started by
            // refreshInBackground, which never turns it on, leaves the swiped flag as it was.
            stopRefreshing();
        }
    }


    /**
     * The spinner is switched on before the task starts, so stopRefreshing in onPostExecute finds
     * it refreshing and clears the swiped flag. Without a connection nothing starts and the
     * swipe's spinner and flag are cleared at once.
     */
    private void callGetMessagesWebService() {
        if (InternetConnection.checkInternetConnection((getActivity()))) {
            swipeRefreshLayout.setRefreshing(true);
         if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
             mReadFromNetInBackground = new readFromNetInBackground();
             mReadFromNetInBackground.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);

         } else {
             mReadFromNetInBackground = new readFromNetInBackground();
             mReadFromNetInBackground.execute();
         }
        } else {
            stopRefreshing(); // nothing starts, so the swipe's spinner and flag end here
        }
    }

    /**
     * The flag is cleared only together with the spinner: after a swipe, isRefreshing is true, so
     * both reset, while a call with the spinner off changes nothing.
     */
    private void stopRefreshing() {
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
            swiped = false;
        }
    }
    }
