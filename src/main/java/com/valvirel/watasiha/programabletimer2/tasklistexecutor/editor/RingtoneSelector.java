/*
 * Shows a full-screen dialog that lists each device ringtone as a radio button, plays a preview
 * whenever a button is checked, and hands on the chosen ringtone URI when OK is tapped. A
 * background thread posts the buttons to the main thread one at a time, so the list can still be
 * filling when setSelectedUri runs; each new button compares itself to the current selection.
 * show() takes a snapshot of the checked button, URI and ringtone. Every dismissal restores that
 * snapshot before any OK choice is applied again, so Cancel or back leaves the earlier choice in
 * place. A separate button stores the current URI as the user's default.
 */
package com.valvirel.watasiha.programabletimer2.tasklistexecutor.editor;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.valvirel.watasiha.programabletimer2.R;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.Settings;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.database.DBSettings;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.util.mUtil;
import com.valvirel.watasiha.programabletimer2.tasklistexecutor.view.editor.TaskListElementViewer;

import java.util.ArrayList;

public class RingtoneSelector {
    private Dialog dialog;

    /**
     * URI of the ringtone that is currently checked or set. The buttons' tags are compared against
     * it when they are added.
     */
    private Uri selectedUri;
    private TextView titleDisplay;
    /**
     * Ringtone used for the preview; stopPlaying stops it.
     */
    private Ringtone selected;
    /**
     * Set by OK just before dismiss so the dismiss listener can tell OK from Cancel, and reset
     * there.
     */
    private boolean okButtonTapped = false;
    /**
     * -1 when nothing was checked at show(); restoreSelected then clears the group and takes back
     * the URI and ringtone held at show().
     */
    private int checkedRadioButtonIdAtShowing;
    private Uri selectedUriAtShowing;
    private Ringtone selectedAtShowing;
    /**
     * Id checked when OK was tapped. It is checked again after restoreSelected has put back the
     * state from show().
     */
    private int checkedRadioButtonIdAtOKButtonTapped;

    public RingtoneSelector(final Context context) {
        init(context);
    }

    /**
     * Replaces the dismiss listener set in init with one that does not touch a title view. It also
     * gives OK a listener that passes the URI to the viewer.
     */
    public RingtoneSelector(final Context context, final TaskListElementViewer taskListElementViewer) {
        init(context);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                restoreSelected();
                if(okButtonTapped){
                    checkRadioButton(checkedRadioButtonIdAtOKButtonTapped);
                    stopPlaying();
                    okButtonTapped = false;
                }
            }
        });
        dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                okButtonTapped = true;
                checkedRadioButtonIdAtOKButtonTapped = getCheckedRadioButtonId();
                // With nothing tapped or set, the elements keep their ringtones.
                if(selectedUri != null) taskListElementViewer.setRingtone(selectedUri.toString());
                dialog.dismiss();
            }
        });
    }

    /**
     * Only the group listener, the cancel and default buttons and a dismiss listener are set here.
     * OK gets its listener from setTitleDisplayAndListener or the two-argument constructor.
     */
    private void init(final Context context) {
        dialog = new Dialog(context);
        dialog.setContentView(R.layout.select_from_radio_group);
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        RadioGroup radioGroup = dialog.findViewById(R.id.radio_group);
        setRadioButtons(context,radioGroup);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Stopping first keeps only one preview playing as the user moves from button to
                // button.
                stopPlaying();
                // check(-1) names no button: it only stops the preview.
                if(checkedId == -1) return;
                RadioButton rb = group.findViewById(checkedId);
                // Each button's tag holds its ringtone URI, set in setRadioButtons.
                selectedUri = (Uri) rb.getTag();
                selected = mUtil.createRingtone(context,selectedUri);
                if(selected != null){
                    selected.play();
                }
            }
        });

        Button cancel = dialog.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Trace: button A is checked at show, and the user checks B and taps OK. restoreSelected
        // checks A again, which briefly starts and stops A's preview. B is then checked again,
        // making it the selected URI once more, and its preview is stopped. After Cancel only the
        // restore runs, leaving A.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                restoreSelected();
                if(okButtonTapped){
                    checkRadioButton(checkedRadioButtonIdAtOKButtonTapped);
                    stopPlaying();
                    // The title comes from selected, so setTitleDisplayAndListener must have
                    // supplied titleDisplay before OK is tapped.
                    titleDisplay.setText(selected.getTitle(titleDisplay.getContext()));
                    okButtonTapped = false;
                }
            }
        });

        dialog.findViewById(R.id.def).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves whichever URI is current at the tap, whether or not OK follows.
                setUserDefaultUriString(selectedUri.toString());
                Toast.makeText(context,R.string.set_default,Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Also installs the OK listener, which only records the checked id. The title is then written
     * by the dismiss listener from init.
     */
    public void setTitleDisplayAndListener(final TextView titleDisplay) {
        this.titleDisplay = titleDisplay;
        dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                okButtonTapped = true;
                checkedRadioButtonIdAtOKButtonTapped = getCheckedRadioButtonId();

                dialog.dismiss();
            }
        });
    }

    /**
     * The snapshot is taken after the dialog opens and before the user can change anything.
     */
    public void show() {
        dialog.show();
        evacuateSelected();
    }

    private void evacuateSelected(){
        checkedRadioButtonIdAtShowing = getCheckedRadioButtonId();
        selectedUriAtShowing = selectedUri;
        selectedAtShowing = selected;
    }

    /**
     * When a button was checked at show, checking it again lets the group listener reset the URI
     * and ringtone, and the preview it starts is stopped. When none was checked, the group is
     * cleared and the saved URI and ringtone, possibly set through setSelectedUri without a
     * matching button, are put back by hand.
     */
    private void restoreSelected(){
        if(checkedRadioButtonIdAtShowing != -1){
            checkRadioButton(checkedRadioButtonIdAtShowing);
            stopPlaying();
        }else{
            checkRadioButton(-1);
            selectedUri = selectedUriAtShowing;
            selected = selectedAtShowing;
        }
    }

    private void checkRadioButton(int checkedRadioButtonId){
        ((RadioGroup) dialog.findViewById(R.id.radio_group)).check(checkedRadioButtonId);
    }
    private int getCheckedRadioButtonId(){
        return ((RadioGroup) dialog.findViewById(R.id.radio_group)).getCheckedRadioButtonId();
    }

    /**
     * A null or empty string falls back to getDefaultUri. Only buttons already added are scanned;
     * a button added later checks itself in setRadioButtons if its URI equals this one.
     */
    public void setSelectedUri(String selectedUri){
        if(selectedUri == null || selectedUri.equals("")){
            this.selectedUri = getDefaultUri(dialog.getContext());
        }else{
            this.selectedUri = Uri.parse(selectedUri);
        }
        selected = mUtil.createRingtone(dialog.getContext(),this.selectedUri);

        RadioGroup group = dialog.findViewById(R.id.radio_group);
        for(int i = 0,imax = group.getChildCount();i < imax;i++){
            if((((Uri)group.getChildAt(i).getTag()).equals(this.selectedUri))){
                ((RadioButton)group.getChildAt(i)).setChecked(true);
                // setChecked fires the group listener, which starts a preview. The preview is
                // stopped at once because setting a value is not a pick by the user.
                stopPlaying();
                break;
            }
        }
    }

    public String getSelectedUriString() {
        return selectedUri.toString();
    }
    /**
     * The background thread posts one button per ringtone to the main thread and sleeps 100 ms
     * between posts. Views are therefore only touched on the main thread, and the dialog can show
     * before the list is complete.
     */
    private void setRadioButtons(final Context context,final RadioGroup radioGroup) {
        final ArrayList<Uri> ringtoneList = getUriList(context);
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (final Uri uri:
                        ringtoneList) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Ringtone ringtone = RingtoneManager.getRingtone(context,uri);
                            RadioButton rb = new RadioButton(context);
                            radioGroup.addView(rb);
                            rb.setText(ringtone.getTitle(context));
                            rb.setTag(uri);
                            if(uri.equals(selectedUri)){
                                rb.setChecked(true);
                                stopPlaying();
                            }
                        }
                    });

                    try {
                        Thread.sleep(100);
                    } catch (Exception e) {
                        //ignore
                    }
                }
            }
        }).start();
    }

    /**
     * Each URI is the cursor's base URI plus "/" plus the row id, giving one content URI per
     * ringtone. For an id of 12, the result ends in "/12".
     */
    private ArrayList<Uri> getUriList(Context context) {
        ArrayList<Uri> result = new ArrayList<>();
        final RingtoneManager ringtoneManager = new RingtoneManager(context);
        ringtoneManager.setType(RingtoneManager.TYPE_ALL);
        Cursor cursor = ringtoneManager.getCursor();

        while(cursor.moveToNext()){
            //ID,TITLE,URI
            final String uri = cursor.getString(RingtoneManager.URI_COLUMN_INDEX) + "/" + cursor.getString(RingtoneManager.ID_COLUMN_INDEX);
            result.add(Uri.parse(uri));
        }
        cursor.close();

        return result;
    }

    /**
     * A non-empty user default from Settings is used first. Otherwise the first ringtone in the
     * RingtoneManager list is used, built the same way as in getUriList.
     */
    public Uri getDefaultUri(Context context){
        if(existUri(getUserDefaultUriString())){
            return Uri.parse(getUserDefaultUriString());
        }

        final RingtoneManager ringtoneManager = new RingtoneManager(context);
        ringtoneManager.setType(RingtoneManager.TYPE_ALL);
        Cursor cursor = ringtoneManager.getCursor();
        cursor.moveToFirst();

        //ID,TITLE,URI
        final String uri = cursor.getString(RingtoneManager.URI_COLUMN_INDEX) + "/" + cursor.getString(RingtoneManager.ID_COLUMN_INDEX);
        cursor.close();
        return Uri.parse(uri);
    }

    /**
     * Only checks for null or empty; the URI is not looked up.
     */
    private boolean existUri(String uriString) {
        if(uriString == null || uriString.equals("")){
            return false;
        }
        return true;
    }

    public void stopPlaying() {
        if(selected != null){
            selected.stop();
        }
    }

    /**
     * Writes both the settings table and the in-memory Settings field, so later getDefaultUri
     * calls see the new value without reading the database again.
     */
    private void setUserDefaultUriString(String s) {
        DBSettings table = new DBSettings(dialog.getContext());
        table.updateDefaultRingtoneUriString(s);
        Settings.defaultRingtoneUriString = s;
    }

    private String getUserDefaultUriString() {
        return Settings.defaultRingtoneUriString;
    }

}
