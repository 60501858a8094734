/*
 * Shows story-tray accounts as cards with a profile picture, verified badge, username and full
 * name. Tapping a card shows a progress dialog and starts getData with that account's id. getData
 * calls instagram.getUserData in the background and then opens userData when instagram.userResults
 * is non-empty, or shows an alert otherwise. The progress dialog is handed to the task, which
 * dismisses it in every branch that runs past the activity check.
 */
package com.valdatia.storysaver;

import com.dradano.savestoryforintagram.instagram;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

class userlista extends RecyclerView.Adapter<userlista.ViewHolder> {
    /**
     * Each ViewHolder constructor replaces this dialog. The field therefore holds the one made by
     * the most recently created holder, and every card click shows that one.
     */
    private ProgressDialog prgDialog;
    /**
     * The caller's list is kept by reference. This is the shared instagram.userList after loading,
     * or a filtered copy while searching.
     */
    private ArrayList<instagram.usermap> mData;
    private final Activity activity;

    //Constructor
    userlista( Activity activity, ArrayList<instagram.usermap> jData )
    {
        this.mData = jData;
        this.activity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.userlistrec, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        instagram.usermap item = mData.get(position);

        // Only values starting with "http" are passed to Picasso. Any other value clears the
        // picture a recycled row still shows.
        if(item.getProfile_pic().startsWith("http")){
            try
            {
                // A load failure is caught here, so the row keeps whatever picture it last showed.
                Picasso.with(activity).load(item.getProfile_pic()).into(holder.prf_pic);
            }
            catch(Exception e){
                e.getStackTrace();
            }
        }else{
            // Cancelling first stops a pending load for the row's previous account from filling
            // the cleared image afterwards.
            Picasso.with(activity).cancelRequest(holder.prf_pic);
            holder.prf_pic.setImageDrawable(null);
        }
        // The verified badge is shown when getVerify() is true and hidden otherwise.
        if(item.getVerify()){
            holder.verfiy.setVisibility(View.VISIBLE);
        }else{
            holder.verfiy.setVisibility(View.GONE);
        }
        holder.uname.setText(item.getUsername());
        holder.fname.setText(item.getFullname());
    }
    @Override
    public int getItemCount() {
        return mData.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private ImageView prf_pic, verfiy;
        private TextView uname, fname;
        private CardView cardView;
        // Constructor
        ViewHolder(View v){
            super(v);
            prf_pic = v.findViewById(R.id.prf_pic);
            verfiy = v.findViewById(R.id.verfiy);
            uname = v.findViewById(R.id.uname);
            fname = v.findViewById(R.id.fname);
            cardView = v.findViewById(R.id.card_view);

            // The dialog is built with the adapter's activity rather than the row view's context,
            // and it cannot be cancelled by the user.
            prgDialog = new ProgressDialog(activity);
            prgDialog.setCancelable(false);

            cardView.setOnClickListener(this);
        }
        @Override
        public void onClick(View v) {
            // The holder's current adapter position picks the account, so the click follows the
            // row even if the list changed after binding.
            final instagram.usermap vi = mData.get(getAdapterPosition());
            if(R.id.card_view == v.getId())
            {
                prgDialog.setMessage("Fetching data from : "+vi.getUsername()+" - Instagram");
                prgDialog.show();
                // The account id is the single task argument and is read back as id[0] in
                // doInBackground.
                new getData(new WeakReference<Activity>(activity), prgDialog).execute(vi.getId());
            }
        }
    }
    static class getData extends AsyncTask<String,String,Boolean> {
        private WeakReference<Activity> mWeakActivity;
        private ProgressDialog prdialog;

        //Constructor
        getData(WeakReference<Activity> activity, ProgressDialog prgdilog){
            mWeakActivity =activity ;
            prdialog = prgdilog;
        }
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            Activity activity = mWeakActivity.get();
            // Returning here avoids building dialogs or starting an activity on an activity that
            // has been collected, is finishing, or is destroyed. Activity.isDestroyed needs API
            // level 17.
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) return;
            if(aBoolean){
                if(prdialog != null && prdialog.isShowing()){
                    prdialog.dismiss();
                }
                // A successful fetch is not enough on its own: userResults, a static list on
                // instagram, must also hold at least one item before userData opens.
                if(instagram.userResults.size() > 0){
                    Intent uld = new Intent(mWeakActivity.get(), userData.class);
                    uld.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mWeakActivity.get().startActivity(uld);
                }else{
                    AlertDialog.Builder alert = new AlertDialog.Builder(mWeakActivity.get()).setCancelable(true).setMessage("This user has empty story.")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            });
                    alert.show();
                }
            }else{
                if(prdialog != null && prdialog.isShowing()){
                    prdialog.dismiss();
                }
                AlertDialog.Builder alert = new AlertDialog.Builder(mWeakActivity.get()).setCancelable(true).setMessage("This user has not story yet.")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                alert.show();
            }
        }
        @Override
        protected Boolean doInBackground(String... id) {
            // Only the first argument is used. Its boolean result decides which branch
            // onPostExecute takes.
            return instagram.getUserData(id[0]);
        }
    }
}
