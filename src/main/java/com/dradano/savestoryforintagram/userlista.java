/*
 * Lists accounts with a profile picture, a verified badge, a username and a full name, and fetches
 * an account's stories when its card is tapped. The tap shows the adapter's progress dialog and
 * starts the static task getData with the account id. Its background step calls
 * instagram.getUserData. Back on the main thread, it dismisses the dialog and opens userData when
 * instagram.userResults is non-empty, or shows an alert otherwise.
 */
package com.dradano.savestoryforintagram;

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


    private ArrayList<instagram.usermap> mData;
    private final Activity activity;
    userlista(Activity act, ArrayList<instagram.usermap> data) {

        mData = data;
        activity = act;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.userlistrec, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;

    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        instagram.usermap item = mData.get(position);

        // Only profile picture strings starting with "http" are handed to Picasso. Any other
        // value clears the picture a recycled row still shows.
        if(item.getProfile_pic().startsWith("http"))
        {
            try {
                Picasso.with(activity)
                        .load(item.getProfile_pic())
                        .into(holder.prf_pic);
            } catch (Exception e) {
                e.getStackTrace();
            }

        }
        else
        {
            Picasso.with(activity).cancelRequest(holder.prf_pic);
            holder.prf_pic.setImageDrawable(null);
        }

        // The badge is set in both branches, so a recycled row never keeps the badge from an
        // earlier account.
        if(item.getVerify())
        {
            holder.verfiy.setVisibility(View.VISIBLE);
        }
        else
        {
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
        ViewHolder(View v) {
            super(v);
            prf_pic = (ImageView) v.findViewById(R.id.prf_pic);
            verfiy = (ImageView) v.findViewById(R.id.verfiy);
            uname = (TextView) v.findViewById(R.id.uname);
            fname = (TextView) v.findViewById(R.id.fname);
            cardView = (CardView) v.findViewById(R.id.card_view);

            // Every new holder replaces the single adapter-wide dialog, so a tap on any row shows
            // the dialog made by the most recently created holder.
            prgDialog = new ProgressDialog(activity);
            prgDialog.setCancelable(false);

            cardView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {

            // The item is looked up at click time from the holder's current position.
            final instagram.usermap vi = mData.get(getAdapterPosition());

            if(R.id.card_view == v.getId())
            {
                prgDialog.setMessage("Fetching data from : " + vi.getUsername() + " - Instagram");
                prgDialog.show();

                // The dialog goes to the task so it can be dismissed there, and the account id
                // becomes strings[0] in doInBackground.
                new getData(new WeakReference<Activity>(activity), prgDialog).execute(
                        vi.getId()
                );

            }
        }
    }


    private ProgressDialog prgDialog;

    /**
     * Static, so the task keeps only a weak reference to the activity and can outlive it without
     * holding it.
     */
    static class getData extends AsyncTask<String, String, Boolean>{


        private WeakReference<Activity> mWeakActivity;
        private ProgressDialog prdialog;
        getData(WeakReference<Activity> act, ProgressDialog dialog)
        {
            mWeakActivity = act;
            prdialog = dialog;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            Activity activity = mWeakActivity.get();
            // Stops when the activity is gone, finishing or destroyed, so no dialog or new screen
            // is started from a closed one.
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) return;

            if (success)
            {
                if (prdialog != null && prdialog.isShowing()) {
                    prdialog.dismiss();
                }

                // A successful fetch with zero results shows the "empty story" alert, while a
                // failed fetch shows a different message below.
                if(instagram.userResults.size() > 0)
                {
                    Intent uld = new Intent(mWeakActivity.get(), userData.class);
                    // NEW_TASK is added to the intent before userData is started from the stored
                    // activity reference.
                    uld.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mWeakActivity.get().startActivity(uld);

                }
                else{

                    AlertDialog.Builder alert = new AlertDialog.Builder(mWeakActivity.get())
                            .setCancelable(true)
                            .setMessage("This user has empty story.")

                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialogInterface, int i) {

                                    dialogInterface.dismiss();
                                }
                            });

                    alert.show();
                }

            }
            else
            {
                if (prdialog != null && prdialog.isShowing()) {
                    prdialog.dismiss();
                }

                AlertDialog.Builder alert = new AlertDialog.Builder(mWeakActivity.get())
                        .setCancelable(true)
                        .setMessage("This user has not story yet.")

                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialogInterface, int i) {

                                dialogInterface.dismiss();
                            }
                        });

                alert.show();
            }
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            // strings[0] is the account id passed by onClick, and the boolean result picks the
            // branch in onPostExecute.
            return instagram.getUserData(strings[0]);
        }
    }

}
