/*
 * Holds the process-wide static state for the download, install and permission dialogs handled in
 * this package, and declares the package's entry points. Each entry point is static native with a
 * one- or two-letter name, so none of their logic is written in Java. The listener,
 * download-callback and dismisser classes here store their arguments when they are built. They
 * call into these entry points when a button is clicked, a download finishes, a permission result
 * arrives or a dialog is closed. Any class can read and write the public static fields directly;
 * PermissionReminderListener, for example, reads startAssistantPkgPermissionNotRemind when its
 * right button is clicked.
 */
package com.mibelor.maid.abi;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.view.KeyEvent;

import androidx.annotation.NonNull;

import com.galtenor.kxqp.model.AbiAppInfo;
import com.galtenor.kxqp.model.AssistantInfoBean;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class AbiManager {

    /**
     * A Dialog keeps the Context it was built with, so a dialog stored in either of these fields
     * keeps that Context reachable for as long as the field holds it.
     */
    public static Dialog sPrimaryDialog;
    public static Dialog sSecondaryDialog;
    /**
     * Static booleans with no initializer start as false.
     */
    public static boolean autoDismiss;
    /**
     * PermissionReminderListener reads this when its right button is clicked and saves the value
     * to the abi_config preferences.
     */
    public static boolean startAssistantPkgPermissionNotRemind;
    /**
     * These reference fields start as null until something assigns them, so readers have to handle
     * null.
     */
    public static AbiAppInfo currentAppInfo;
    public static AssistantInfoBean assistantInfo;
    public static AppPackage pkgInfo;
    /**
     * Null until set, so it must be checked before run() is called on it.
     */
    public static Callback onDismissCallback;

    /**
     * Every method in this class is static native. Its body is bound through JNI, and calling one
     * before the implementing library is loaded and registered throws UnsatisfiedLinkError.
     */
    public static native void A(InstallTask task);

    public static native int A0(Context context);

    public static native void A1(InstallTask[] tasks, Context context);

    /**
     * B, T0, U0, d1, q and x all share this signature, taking a File and a String and returning a
     * boolean.
     */
    public static native boolean B(File file, String name);

    public static native int B0(Context context, boolean flag);

    public static native void B1(InstallTask[] tasks);

    public static native void C(Context context, boolean flag);

    @NonNull
    public static native String C0();

    public static native void C1(Context context);

    public static native void D(Context context, boolean flag);

    public static native AbiAppInfo D0();

    public static native void D1(DialogInterface dialogInterface);

    public static native void E(Context context);

    public static native boolean E0(Context context, AppPackage appPackage, String name, boolean flag, String extra, ApplicationInfo applicationInfo);

    public static native void E1(InstallTask task);

    public static native void F();

    public static native boolean F0(Context context, AppPackage appPackage, AbiAppInfo appInfo, Runnable runnable, boolean flag);

    public static native void F1(InstallTask task);

    public static native void G(InstallTask[] tasks, Context context, AbiAppInfo.Data.PackageItem item, String[] names, AppPackage appPackage, Runnable runnable);

    public static native void G0(Context context, AppPackage appPackage, AbiAppInfo appInfo, Runnable runnable);

    public static native void G1(Runnable runnable);

    public static native void H(Context context, boolean flag, AppPackage appPackage, Runnable runnable);

    public static native boolean H0(AbiAppInfo appInfo, boolean flag, AppPackage appPackage, Context context, Runnable runnable);

    public static native void H1(Context context, File file, AbiAppInfo.Data.PackageItem item, InstallTask task, Runnable runnable);

    public static native void I(File file, Context context, AppPackage appPackage);

    public static native void I0(Context context, AbiAppInfo.Data.PackageItem item, String name, AppPackage appPackage, Runnable runnable);

    public static native void I1(Context context, AppPackage appPackage, Runnable runnable);

    public static native void J(Context context, File file, AbiAppInfo.Data.PackageItem item, InstallTask task, Runnable runnable);

    public static native boolean J0();

    public static native Boolean J1(Context context, boolean flag);

    public static native void K(Context context, AppPackage appPackage);

    public static native boolean K0(Context context, AppPackage appPackage);

    public static native void K1(Context context, AppPackage appPackage, AbiAppInfo.Data.PackageItem item, Runnable runnable);

    public static native void L(Context context, AbiAppInfo.Data.PackageItem item, AppPackage appPackage, InstallTask[] tasks, boolean flag, String[] names, File[] files, String name, Runnable runnable);

    public static native boolean L0(Context context, AppPackage appPackage);

    public static native void L1(Context context, AbiAppInfo.Data.PackageItem item, Runnable runnable, File file);

    public static native void M(Context context, AppPackage appPackage, AbiAppInfo.Data.PackageItem item, InstallTask[] tasks, boolean flag, String[] names, File[] files, String name, Runnable runnable);

    public static native boolean M0(Context context);

    public static native void M1(AssistantInfoBean info);

    public static native void N(Runnable runnable);

    public static native void N0(InstallTask[] tasks, Context context);

    public static native void N1(Callback callback);

    public static native void O(Context context, AppPackage appPackage, AbiAppInfo[] appInfos, Runnable runnable);

    public static native void O0();

    public static native void O1(Context context);

    public static native void P(Context context, AppPackage appPackage, AbiAppInfo[] appInfos, Runnable runnable);

    public static native void P0(Context context, boolean flag);

    public static native void P1(AppPackage appPackage);

    public static native void Q(File file, Context context, AppPackage appPackage);

    public static native void Q0(boolean flag, Context context, boolean extraFlag);

    public static native void Q1(AbiAppInfo appInfo);

    public static native void R(InstallTask[] tasks);

    public static native void R0(Context context, boolean flag);

    public static native void R1(Context context, boolean flag, AppPackage appPackage);

    public static native void S(boolean flag, Context context, boolean extraFlag);

    public static native void S0();

    public static native void S1(Context context);

    public static native void T(Context context, AppPackage appPackage, Runnable runnable);

    public static native boolean T0(File file, String name);

    /**
     * Takes the same AbiDialog.OnClickListener type that AssistantGuideListener,
     * AssistantInstallListener, ConfirmListener, InstallPromptListener and
     * PermissionReminderListener implement.
     */
    public static native Dialog T1(Context context, AppPackage appPackage, AbiDialog.OnClickListener clickListener, AbiDialog.OnCheckListener checkListener);

    public static native void U(InstallTask[] tasks, Context context);

    public static native boolean U0(File file, String name);

    public static native void U1(Context context, AbiAppInfo.Data.PackageItem item, AppPackage appPackage, Runnable runnable);

    /**
     * AssistantGuideListener's right button calls this with -1.
     */
    public static native void V(Context context, int value);

    public static native void V0(InstallTask[] tasks, Context context, AbiAppInfo.Data.PackageItem item, String[] names, AppPackage appPackage, Runnable runnable);

    public static native void V1(Context context, AbiAppInfo.Data.PackageItem item, AppPackage appPackage, Runnable runnable, boolean flag);

    /**
     * PrimaryDialogDismisser calls this up to three times in one execute and null-checks the
     * result before using it.
     */
    public static native Dialog W();

    public static native void W0(InstallTask[] tasks, Context context, AbiAppInfo.Data.PackageItem item, String[] names, AppPackage appPackage, Runnable runnable);

    public static native void W1(Context context, AbiAppInfo.Data.PackageItem item, Runnable runnable);

    /**
     * PrimaryDialogDismisser passes null here after its dismiss attempt.
     */
    public static native Dialog X(Dialog dialog);

    public static native void X0(InstallTask[] tasks, File[] files, Context context, AbiAppInfo.Data.PackageItem item, String[] names, AppPackage appPackage, Runnable runnable, String name);

    public static native void X1(Context context);

    /**
     * SecondaryDialogDismisser calls this up to three times in one execute and null-checks the
     * result before using it.
     */
    public static native Dialog Y();

    public static native void Y0(InstallTask[] tasks);

    public static native void Y1(int value, String name, String extra);

    /**
     * SecondaryDialogDismisser passes null here after its dismiss attempt.
     */
    public static native Dialog Z(Dialog dialog);

    public static native void Z0(boolean flag, Context context, AppPackage appPackage, AbiAppInfo.Data.PackageItem item, String[] names, File[] files, String name, File file, InstallTask[] tasks, Runnable runnable, String extra);

    public static native void a(Context context, AppPackage appPackage, boolean flag, AbiAppInfo.Data.PackageItem item, InstallTask[] tasks, Runnable runnable);

    /**
     * ConfirmListener calls this after dismissing its dialog.
     */
    public static native void a0(Context context, AppPackage appPackage, AbiAppInfo.Data.PackageItem item, Runnable runnable);

    public static native void a1(Context context, AbiAppInfo.Data.PackageItem item, AppPackage appPackage, InstallTask[] tasks, boolean flag, String[] names, File[] files, String name, Runnable runnable);

    public static native void b(Context context, AppPackage appPackage);

    /**
     * InstallPromptListener passes its constructor's flag here, after dismissing the dialog and
     * sending its click report.
     */
    public static native void b0(Context context, AppPackage appPackage, AbiAppInfo.Data.PackageItem item, Runnable runnable, boolean flag);

    public static native void b1(Context context, AppPackage appPackage, AbiAppInfo.Data.PackageItem item, InstallTask[] tasks, boolean flag, String[] names, File[] files, String name, Runnable runnable);

    public static native void c(Context context, AbiAppInfo.Data.PackageItem item, AppPackage appPackage);

    /**
     * PermissionReminderListener stops when this returns true. When it returns false, the listener
     * calls q0 with the same arguments.
     */
    public static native boolean c0(Context context, AppPackage appPackage, Runnable runnable);

    public static native void c1(Context context, AppPackage appPackage, boolean flag, AbiAppInfo.Data.PackageItem item, InstallTask[] tasks, Runnable runnable);

    public static native void d(DialogInterface dialogInterface);

    /**
     * ReInstallCheckListener calls this from the task it queues with ThreadUtil.runOnSerial, not
     * from the thread that delivered the dismiss.
     */
    public static native void d0(Context context, AppPackage appPackage);

    public static native boolean d1(File file, String name);

    public static native void e(boolean flag);

    public static native boolean e0(Context context);

    public static native void e1(int[] values, int value, Context context);

    public static native void f(Context context, AppPackage appPackage, AbiAppInfo[] appInfos, Runnable runnable);

    public static native boolean f0(Context context);

    /**
     * The last three parameters have the same types as DialogInterface.OnKeyListener.onKey; v has
     * the same signature.
     */
    public static native boolean f1(Dialog dialog, AppPackage appPackage, DialogInterface dialogInterface, int keyCode, KeyEvent event);

    public static native void g(boolean flag, AppPackage appPackage, Context context, File file, AbiAppInfo.Data.PackageItem item);

    public static native boolean g0(Context context, boolean flag);

    public static native void g1(Context context, AppPackage appPackage);

    public static native void h(InstallTask[] tasks);

    public static native boolean h0(Context context, boolean flag, boolean extraFlag);

    public static native void h1(Context context, AppPackage appPackage);

    public static native void i(InstallTask[] tasks, File[] files, Context context, AbiAppInfo.Data.PackageItem item, String[] names, AppPackage appPackage, Runnable runnable, String name);

    public static native boolean i0(Context context);

    public static native void i1(boolean flag);

    public static native void j(InstallTask task);

    public static native boolean j0(Context context);

    public static native void j1(Context context, boolean flag, AppPackage appPackage, Runnable runnable);

    public static native void k(AppPackage appPackage, Context context, Runnable runnable);

    public static native boolean k0(Context context, boolean flag);

    public static native void k1(Context context, AbiAppInfo.Data.PackageItem item, AppPackage appPackage);

    public static native void l(DialogInterface dialogInterface);

    public static native boolean l0(Context context, AppPackage appPackage);

    public static native void l1(String name, AppPackage appPackage, Context context, Runnable runnable);

    public static native void m(Context context, AppPackage appPackage, Runnable runnable);

    public static native void m0(AppPackage appPackage, Context context);

    public static native void m1(Context context, AppPackage appPackage, Runnable runnable);

    public static native void n(Context context, AppPackage appPackage);

    public static native boolean n0();

    public static native void n1(Context context, AppPackage appPackage, Runnable runnable);

    public static native void o(InstallTask[] tasks, Context context);

    public static native boolean o0(Context context, String name);

    /**
     * AtomicBoolean gives caller and callee a shared mutable flag whose updates are visible across
     * threads; u takes the same first argument.
     */
    public static native void o1(AtomicBoolean state, AppPackage appPackage, Context context, Runnable runnable);

    public static native void p();

    public static native void p0(String name, int value, Context context);

    public static native void p1(Context context, AppPackage appPackage, AbiAppInfo[] appInfos, Runnable runnable);

    public static native boolean q(File file, String name);

    /**
     * Reached from PermissionCallback.onResult, and from PermissionReminderListener when c0
     * returns false.
     */
    public static native void q0(Context context, AppPackage appPackage, Runnable runnable);

    public static native void q1(Context context, AppPackage appPackage, AbiAppInfo[] appInfos, Runnable runnable);

    public static native void r(InstallTask[] tasks, Context context, AbiAppInfo.Data.PackageItem item, String[] names, AppPackage appPackage, Runnable runnable);

    public static native boolean r0(Context context, AppPackage appPackage, Runnable runnable);

    public static native void r1(Context context, AppPackage appPackage, AbiAppInfo[] appInfos, Runnable runnable);

    public static native void s(int[] values, int value, Context context);

    public static native boolean s0(Context context);

    public static native void s1(Context context, AppPackage appPackage);

    public static native void t(Context context);

    public static native void t0(Context context, AppPackage appPackage, AbiAppInfo.Data.PackageItem item, Runnable runnable, boolean flag);

    public static native void t1(AppPackage appPackage, Context context, Runnable runnable);

    public static native void u(AtomicBoolean state, AppPackage appPackage, Context context, Runnable runnable);

    public static native void u0(File file);

    public static native void u1(Context context);

    public static native boolean v(Dialog dialog, AppPackage appPackage, DialogInterface dialogInterface, int keyCode, KeyEvent event);

    /**
     * AssistantInstallListener calls this only with a non-null bean. The call comes either
     * directly from the click or, after a background fetch, posted through ThreadUtil.runOnMain.
     */
    public static native void v0(Context context, AssistantInfoBean info);

    public static native void v1(File file, Context context, AppPackage appPackage);

    public static native void w(boolean flag, Context context, AppPackage appPackage, AbiAppInfo.Data.PackageItem item, String[] names, File[] files, String name, File file, InstallTask[] tasks, Runnable runnable, String extra);

    public static native void w0(Context context, int value);

    public static native void w1(boolean flag, AppPackage appPackage, Context context, File file, AbiAppInfo.Data.PackageItem item);

    public static native boolean x(File file, String name);

    public static native List<AppPackage> x0(Context context);

    public static native void x1(AbiAppInfo.Data.PackageItem item, Context context, String name, File file, AppPackage appPackage);

    public static native void y(String name, AppPackage appPackage, Context context, Runnable runnable);

    /**
     * When this gives null, AssistantInstallListener calls it again from a background thread, and
     * only if AppChecker.isReady is true.
     */
    public static native AssistantInfoBean y0();

    public static native void y1(File file, Context context, AppPackage appPackage);

    public static native void z(AbiAppInfo.Data.PackageItem item, Context context, String name, File file, AppPackage appPackage);

    public static native String z0(Context context);

    public static native void z1(DialogInterface dialogInterface);

    /**
     * Single-method interface, so a lambda fits. It is the type of onDismissCallback and of N1's
     * argument.
     */
    public interface Callback {
        void run();
    }
}
