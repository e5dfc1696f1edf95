/*
 * Serves as the theme's entry screen. Tapping the apply image runs TransData, which checks that
 * the host launcher is installed and new enough and blocks one theme family on old Android. If
 * those checks pass, it asks for confirmation and sends the theme's name and package to the
 * launcher's ScreenLoader activity. When the launcher is missing or outdated, download saves its
 * APK into the cache directory with Async and shows progress in a ProgressDialog. On a successful
 * download it opens the package installer. Page statistics are reported in onResume and onPause.
 */
package com.velneno.theme.windowsstyle.windows7;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.kirin.CheckUpdateListener;
import com.baidu.kirin.PostChoiceListener;
import com.baidu.kirin.objects.KirinCheckState;
import com.baidu.mobstat.StatService;
import com.velneno.mobiletool.Async;
import com.velneno.mobiletool.EventPool;
import com.velneno.mobiletool.ThemeData;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONObject;

public class MainActivity extends Activity implements CheckUpdateListener,
		PostChoiceListener {
	private ProgressDialog progressBar;
	/**
	 * Holds the running download so that the dialog's cancel button can reach it; each call to
	 * download replaces it.
	 */
	Async asyncTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);

		StatService.setAppChannel(this, getPackageName(), true);

		ImageView btn = findViewById(R.id.imageApplyTheme);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				TransData();

			}
		});

	}

	private boolean hasInstalled(Context context, String packName) {
		PackageInfo packageInfo = getPackageInfo(context, packName);

		if (packageInfo == null) {
			return false;
		}

		return true;
	}

	private PackageInfo getPackageInfo(Context context, String packName) {
		PackageInfo packageInfo = null;

		// Every lookup failure, including an unknown package, is swallowed and becomes null.
		try {
			packageInfo = context.getPackageManager().getPackageInfo(packName,
					0);
		} catch (Exception e) {

		}

		return packageInfo;
	}

	/**
	 * Its only caller runs after hasInstalled returned true, so the package info is present there.
	 */
	private int getVelneNoVersion() {
		PackageInfo pi = getPackageInfo(this, "com.velneno");
		return pi.versionCode;

	}

	private void VisitWeb(Context context, String url) {
		try {

			Uri uri = Uri.parse(url);

			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			context.startActivity(it);
		} catch (Exception e) {

		}
	}

	private void TransData() {

		if (hasInstalled(this, "com.velneno") == false) {

			new AlertDialog.Builder(this)
					.setTitle("提示")
					.setMessage(
							"您尚未安装魔伴桌面，本主题需要安装魔伴桌面后方可使用，您可以用电脑或者手机访问 www.themehub.example 下载魔伴桌面，也可以点击确定按钮直接下载安装。您确定现在就下载安装魔伴桌面吗？")
					.setIcon(R.drawable.theme_question)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									download("http://www.themehub.example/VelneNo.apk");

								}

							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {

								}

							}).show();

			return;
		}

		int needVersion;
		// An empty resource skips the version check; any other value must be an integer. For
		// example, "120" against an installed versionCode of 115 shows the update dialog.
		String minVersion = getString(R.string.VelneNoMinVersion);
		if (minVersion.equals("") == false) {
			needVersion = Integer.parseInt(minVersion);
			if (needVersion > getVelneNoVersion()) {

				new AlertDialog.Builder(this)
						.setTitle("提示")
						.setMessage(
								"本主题要求需要安装最新的魔伴桌面方可正常使用，您可以用电脑或者手机访问 www.themehub.example 下载魔伴桌面，也可以点击确定按钮直接下载安装。您确定现在就下载安装魔伴桌面吗？")
						.setIcon(R.drawable.theme_question)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int whichButton) {
										download("http://www.themehub.example/VelneNo.apk");
									}

								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int whichButton) {

									}

								}).show();

				return;
			}

		}

		// Build.VERSION.SDK is the API level as a string. The block applies only when the level is
		// 14 or lower and the package name contains the favorstyle prefix.
		boolean isVelneNoTheme = (Integer.parseInt(Build.VERSION.SDK) <= 14 && getPackageName()

				.contains("com.velneno.theme.favorstyle"));

		if (isVelneNoTheme) {

			new AlertDialog.Builder(this)
					.setTitle("提示")
					.setMessage(
							"本主题要求您的手机安卓系统版本高于4.0方可使用，您的操作系统版本过低，只能使用Windows界面精仿相关的主题，请到官方网站 http://www.themehub.example/"
									+ " 进入主题中心下载Windows界面精仿相关的主题安装使用。")
					.setIcon(R.drawable.theme_question)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {

									VisitWeb(MainActivity.this,
											"http://www.themehub.example/ThemeCenter/ThemeWebList.aspx");

								}

							}).show();

			return;
		}

		new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage(
						"您确定要立刻启用“" + getString(R.string.app_name) + "”主题吗？")
				.setIcon(R.drawable.theme_question)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {

								// The launcher receives this object as a Parcelable under
								// ThemeData.KEY.
								ThemeData serialData = new ThemeData();
								serialData.Name = getString(R.string.app_name);
								serialData.Package = getPackageName();

								{

									Bundle bundle = new Bundle();
									bundle.putParcelable(ThemeData.KEY,
											serialData);

									Intent intent = new Intent();
									ComponentName cn = new ComponentName(
											"com.velneno",
											"com.velneno.ScreenLoader");
									if (cn != null) {
										try {
											intent.setComponent(cn);
											intent.putExtras(bundle);
											// A failure to start the launcher is ignored.
											startActivity(intent);
										} catch (Exception ce) {

										}
									}

								}

								// The screen closes whether or not the launcher started.
								finish();

							}
						})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {

					}

				}).show();

	}

	@Override
	public void PostUpdateChoiceResponse(JSONObject response) {

	}

	@Override
	public void checkUpdateResponse(KirinCheckState state,
			HashMap<String, String> info) {

	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	private void download(String urlstr) {
		// get cache directory of app
		File Dir = getCacheDir();
		// A fixed file name, so each download overwrites the previous one.
		final String localfile = Dir.getAbsolutePath() + "/"
				+ "MobileWindows.apk";
		progressBar = new ProgressDialog(MainActivity.this);
		progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressBar.setTitle("下载提示");
		progressBar.setMessage("您正在下载魔伴桌面安装包..");
		// The spinner has no bar, so the progress listener shows the percentage in the message
		// text.
		progressBar.setIndeterminate(true);
		progressBar.setCancelable(true);
		// 添加取消按钮
		progressBar.setButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int i) {
				// After cancel, AsyncTask skips onPostExecute, so the completion listener does not
				// run. dialog.cancel closes the dialog instead.
				asyncTask.cancel(true);
				dialog.cancel();
			}
		});
		progressBar.show();
		asyncTask = new Async(urlstr, localfile);
		// The listeners can be set after execute because progress and result callbacks are posted
		// to this UI thread, which cannot run them until this method returns. "0" comes back as
		// the success payload.
		asyncTask.execute("0");
		asyncTask
				.setOnProgressUpdateListener(new EventPool().new OperateEventListener() {

					@Override
					public void Operate(EventPool.OperateEvent Event) {
						// The payload is the Integer percent sent from onProgressUpdate.
						String pos = Integer.parseInt(Event.getPara()
								.toString()) + "%";
						progressBar.setProgress(Integer.parseInt(Event
								.getPara().toString()));
						progressBar.setMessage("魔伴桌面下载中（已完成" + pos
								+ "）,请稍候...");

					}

				});
		asyncTask
				.setOnDownloadCompleteListener(new EventPool().new OperateEventListener() {
					@Override
					public void Operate(EventPool.OperateEvent Event) {
						progressBar.dismiss();
						// A null payload means that Async reported a failed or short download.
						if (Event.getPara() != null)
							InstallAPK(localfile);
						else
							Toast.makeText(MainActivity.this, "魔伴桌面下载失败，请稍后再试。",
									Toast.LENGTH_LONG).show();
					}

				});

	}

	private void InstallAPK(String fileName) {
		// Makes the file in the private cache readable by others, so the installer can open it
		// through the file URI.
		chmod("644", fileName);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.parse("file://" + fileName),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	public static void chmod(String permission, String path) {
		try {
			String command = "chmod " + permission + " " + path;
			Runtime runtime = Runtime.getRuntime();
			// Starts the process without waiting for it to finish.
			runtime.exec(command);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
}
