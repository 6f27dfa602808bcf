/*
 * Shows alert, confirmation and progress dialogs by posting a Runnable to a Handler the caller
 * supplies, so each dialog is built and shown on that handler's thread and not the caller's. Each
 * Show method defines a local Runnable class whose constructor copies the arguments and posts
 * itself, so creating the instance is all the caller has to do. The alert and confirmation dialogs
 * also vibrate once for 200 ms. The progress dialog is one static instance shared by
 * ShowProgressDialog and HideProgressDialog, and the counter demandes lets a later call stop a
 * show that is still queued.
 */
package fr.fentavel.dlk301;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Vibrator;

/**
 * Dialogue.java
 *
 * Fournit des dialogues affichés via un Handler
 *
 */
public class Dialogue {

	private static ProgressDialog progressDialog;
	/**
	 * Counts the show and hide calls; a posted show runs only if no call came after it.
	 */
	private static volatile int demandes;

	/**
	 * SHOW SIMPLE DIALOG
	 * Dialogue simple avec bouton Fermer
	 * @param titrestring
	 * @param textstring
	 * @param icone
	 * @param context
	 * @param handler
	 * @param onclicklistener
	 * @param oncanceslistener
	 */
	public static void ShowSimpleDialog(final String titrestring, final String textstring, final int icone, final Context context, Handler handler, final DialogInterface.OnClickListener onclicklistener, final DialogInterface.OnCancelListener oncanceslistener)
	{
		// An exception raised while the runnable is created or posted is caught and ignored here;
		// code in run executes later on the handler thread, outside this block.
		try {
			class ShowSimpleDialogClasse implements Runnable
			{
				private String Title;
				private String Message;
				private int Icona;
				private Context context;

				private DialogInterface.OnClickListener clickListener;
				private DialogInterface.OnCancelListener cancelListener;

				ShowSimpleDialogClasse(String title, String message, int icona, Context ctx, Handler hdl,DialogInterface.OnClickListener  listener,DialogInterface.OnCancelListener cancelListener) {
					Title = title;
					Message = message;
					Icona = icona;
					context = ctx;
					clickListener  = listener;
					this.cancelListener = cancelListener;
					// The post comes after every field is set, so run sees all the arguments;
					// building the object is enough to schedule the dialog.
					hdl.post(this);
				}
				@Override
				public void run()
				{
					final AlertDialog.Builder dialog = new AlertDialog.Builder(context);
					// Not cancelable, so the back key does not close it; the single button closes
					// it, and cancelListener runs only if cancel is called explicitly on the
					// dialog.
					dialog.setCancelable(false);
					dialog.setTitle(Title);
					dialog.setMessage(Message);
					dialog.setIcon(Icona);
					dialog.setNeutralButton("Fermer", clickListener);
					dialog.setOnCancelListener(cancelListener);
					// The vibration pattern {0, 200} with repeat -1 waits 0 ms, vibrates for 200
					// ms and does not repeat.
					dialog.show();
					((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(new long[]{0, 200}, -1);
				}
			}
			new ShowSimpleDialogClasse(titrestring, textstring, icone, context, handler ,onclicklistener, oncanceslistener);
		} catch (Exception e)	{
		}
	}


    //=============================================
    //                     C  O  N  F  I  R  M
    //=============================================


	public static void ShowConfirmationDialog(final String titrestring, final String textstring, final int icone, final Context context, Handler handler, final DialogInterface.OnClickListener  Yeslistener ,final DialogInterface.OnClickListener  Nolistener)
	{
		try {
			class ShowConfirmationDialogClasse implements Runnable
			{
				private String Title;
				private String Message;
				private int Icona;
				private Context context;

				private DialogInterface.OnClickListener positiveClickListener;
				private DialogInterface.OnClickListener negativeClickListener;

				ShowConfirmationDialogClasse(String title, String message, int icona, Context ctx, Handler hdl, DialogInterface.OnClickListener  Yeslistener ,DialogInterface.OnClickListener  Nolistener) {
					Title = title;
					Message = message;
					Icona = icona;
					context = ctx;
					positiveClickListener = Yeslistener;
					negativeClickListener = Nolistener;
					hdl.post(this);
				}
				@Override
				public void run()
				{
					final AlertDialog.Builder dialog = new AlertDialog.Builder(context);
					dialog.setTitle(Title);
					dialog.setMessage(Message);
					dialog.setIcon(Icona);
					// Each button closes the dialog after calling its listener, so a null listener
					// simply closes it.
					dialog.setPositiveButton("Ok", positiveClickListener);
					dialog.setNegativeButton("Annuler", negativeClickListener);
					dialog.setCancelable(false);
					dialog.show();
					((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(new long[]{0, 200}, -1);
				}
			}
			new ShowConfirmationDialogClasse(titrestring, textstring, icone, context, handler, Yeslistener, Nolistener);
		} catch (Exception e)	{
		}
	}

	// ===============================
	//        P R O G R E S S
	// ===============================

	public static void ShowProgressDialog(final String Title, final String Message, final  Context context, Handler handler)
	{
		try {
			// Any dialog already showing is dismissed at once on the calling thread, so a new show
			// never leaves an older dialog on screen.
			if (progressDialog!=null){progressDialog.dismiss(); };
			progressDialog=null;
			// Each show takes the next ticket: the first show gets 1, and if HideProgressDialog
			// runs before the post executes, demandes becomes 2 and run returns without showing
			// anything.
			final int demande = ++demandes;
			class ShowProgressDialogClasse implements Runnable
			{
				private String Title;
				private String Message;
				private Context context;

				ShowProgressDialogClasse(String title, String message, Context ctx, Handler hdl)
				{
					Title = title;	Message = message;	context = ctx; hdl.post(this); }

				@Override
				public void run()
				{
					// The static field is set here on the handler thread, not in the caller. If
					// HideProgressDialog or another show was called since, this dialog is not shown.
					if (demande != demandes) return;
					progressDialog = new ProgressDialog(context);
					progressDialog.setTitle(Title);
					progressDialog.setMessage(Message);
					// Indeterminate and not cancelable, so the spinner stays until
					// HideProgressDialog or the next ShowProgressDialog dismisses it.
					progressDialog.setIndeterminate(true);
					progressDialog.setCancelable(false);
					progressDialog.setProgress(0);
					progressDialog.show();
				}
			}
			new ShowProgressDialogClasse(Title, Message, context, handler);
		} catch (Exception e)	{
		}
	}

	public static void HideProgressDialog()
	{
		// Also cancels a show still waiting in the handler's queue.
		demandes++;
		if (progressDialog!=null){progressDialog.dismiss(); };progressDialog=null;
	}

}
