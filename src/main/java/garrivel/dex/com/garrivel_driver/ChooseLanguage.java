/*
 * Shows a dialog that lists the languages from the local database and saves the one the user
 * picks. showDialog must run first: it sets databaseHandler, which showLanguageDialog reads for
 * the labels, and it loads the saved languageName used to highlight a row. ChooseLanguageAdapter
 * is an inner class, so a row tap writes the outer languageId, languageName and index fields, and
 * the dialog buttons then read them. Confirming a different language stores it in preferences and
 * in Constant.languageId and recreates the host Activity.
 */
package garrivel.dex.com.garrivel_driver;

import Model.LanguageId;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

class ChooseLanguage {
    /**
     * -1 and null mean nothing has been picked yet, and cancel resets the fields to these values.
     */
    int languageId = -1;
    String languageName = null;
    Context context;
    Activity activity;


    protected ChooseLanguage(Context context,Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    protected void showDialog() {
        databaseHandler=Helper.getDataBaseHandlerObject(context);
        showLanguageDialog(databaseHandler.getAllLanguage(), context);
        languageName = Helper.loadSavedPreferenceString("languageName", context);
    }

    protected void showLanguageDialog(List<LanguageId> languageNames, final Context context){
        final Dialog dialogPreview = new Dialog(context, R.style.DialogSlideAnim_from_down);
        dialogPreview.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogPreview.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogPreview.setContentView(R.layout.selectlanguagedialog);
        // Copies the current window attributes and changes them to full width, wrapped height and
        // 0.8 dim. They are applied only after show() at the end.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialogPreview.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.dimAmount=0.8f;
        // The dialog is not cancelable, so only the two buttons close it.
        dialogPreview.setCancelable(false);
        Typeface avenir = Typeface.createFromAsset(context.getAssets(), "Avenir-Book.otf");
        final TextView submit=(TextView)dialogPreview.findViewById(R.id.selectsubmit);
        final TextView cancel=(TextView)dialogPreview.findViewById(R.id.selectcancel);
        final TextView title=(TextView)dialogPreview.findViewById(R.id.selectdialogheading);
        ListView listView = (ListView) dialogPreview.findViewById(R.id.languageList);
        ChooseLanguageAdapter chooseLanguageAdapter =  new ChooseLanguageAdapter(context,languageNames);
        listView.setAdapter(chooseLanguageAdapter);
        // The button and title texts come from the database for the saved languageId, under the
        // keys yes, no and selectLanguage.
        submit.setText(databaseHandler.getTextForLabel(Helper.loadSavedPreferenceInteger("languageId",context),"yes"));
        cancel.setText(databaseHandler.getTextForLabel(Helper.loadSavedPreferenceInteger("languageId",context),"no"));
        submit.setTypeface(avenir);
        cancel.setTypeface(avenir);
        title.setTypeface(avenir);

        // Tablets get larger button text: 30 instead of 18.
        if(Helper.isTablet(context)){
            submit.setTextSize(30.0f);
            cancel.setTextSize(30.0f);
        }else{
            submit.setTextSize(18.0f);
            cancel.setTextSize(18.0f);
        }
        title.setText(databaseHandler.getTextForLabel(Helper.loadSavedPreferenceInteger("languageId",context),"selectLanguage"));

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialogPreview.isShowing()) dialogPreview.dismiss();
                languageId = -1;
                languageName=null;
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialogPreview.isShowing()) dialogPreview.dismiss();
                // Saves only a real pick that differs from the saved one. With 1 saved, picking id
                // 2 saves 2 and recreates the Activity, while picking 1 again does nothing.
                if(Helper.loadSavedPreferenceInteger("languageId",context)!=languageId&&languageId!=-1){
                    Helper.savePreferenceInteger("languageId", languageId, context);
                    Helper.savePreferenceString("languageName", languageName, context);
                    Constant.languageId = languageId;
                    // Recreating reloads the Activity so its labels use the new language.
                    activity.recreate();
                }
            }
        });
        dialogPreview.show();
        // The attributes are set after show so the width and dim apply to the window that is now
        // showing.
        dialogPreview.getWindow().setAttributes(lp);
    }
    /**
     * An inner, non-static class, so row taps update the outer selection fields that the submit
     * button reads.
     */
    class ChooseLanguageAdapter extends BaseAdapter{
        List<LanguageId> languageIdList = new ArrayList<LanguageId>();
        private Context ctx;
        private LayoutInflater mLayoutInflater;
        private Typeface avenir;

        public ChooseLanguageAdapter(Context ctx, List<LanguageId> languageIdList)
        {
            this.ctx = ctx;
            mLayoutInflater = LayoutInflater.from(ctx);
            avenir = Typeface.createFromAsset(ctx.getAssets(), "Avenir-Book.otf");
            this.languageIdList = languageIdList;
        }
        @Override
        public int getCount() {
            return languageIdList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            MyViewHolder holder;
            // Reuses recycled rows through the holder stored as the view's tag, and inflates a row
            // only when none is given.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.showlanguagerow,parent,false);
                holder = new MyViewHolder(convertView);
                convertView.setTag(holder);
            }else{
                holder = (MyViewHolder) convertView.getTag();
            }
            holder.nameLevel.setText(languageIdList.get(position).getLangName());

            // A new listener on each bind captures this row's position. notifyDataSetChanged
            // rebinds all rows, so the highlight moves to the tapped one.
            holder.nameLevel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    index=position;
                    languageId = languageIdList.get(position).getLangId();
                    languageName = languageIdList.get(position).getLangName();
                    notifyDataSetChanged();
                }
            });

            // Highlights the row whose name matches languageName ignoring case, so languageName
            // must be non-null when rows are bound.
            if(languageName.equalsIgnoreCase(languageIdList.get(position).getLangName())){
                holder.rowBackGround.setBackgroundColor(context.getResources().getColor(R.color.secondary_text_disabled_material_light));
            }else{
                holder.rowBackGround.setBackgroundColor(context.getResources().getColor(R.color.white));
            }

            return convertView;
        }

        private class MyViewHolder {
            TextView nameLevel;
            LinearLayout rowBackGround;

            public MyViewHolder(View item) {
                nameLevel = (TextView) item.findViewById(R.id.languagename);
                rowBackGround=(LinearLayout)item.findViewById(R.id.showlanguagebackground);
                nameLevel.setTypeface(avenir);
            }
        }
    }

    /**
     * Set in showDialog and read by showLanguageDialog for the translated labels.
     */
    DatabaseHandler databaseHandler;
    /**
     * Position of the last tapped row, or -1 before any tap.
     */
    int index = -1;

}
