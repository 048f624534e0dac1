/*
 * Dispatches on kind to one job and casts target to the type that job needs, so a mismatched pair
 * fails with ClassCastException at run time. Kind 0 runs the AdbConnection read loop and kind 3
 * invokes an ActivityActions. Kind 1 calls fetchAppsFromTv, tries a shell query over the loader's
 * connection if that fails, disconnects, and then posts the list or the failure to mainHandler.
 * Kind 2 marks a D-pad long press. Kind 4 mirrors an edit field's changes to the connection as
 * deletes plus new input. Any other kind sets the version subtitle when no update is cached.
 */
package io.github.beltetia.adb;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.regex.Pattern;

import app.remote.ActivityActions;
import app.remote.BackgroundTask2;
import app.remote.ConnectionManager;
import app.remote.DPadView;
import app.remote.FieldWriter;
import app.remote.MainScreen;
import app.remote.PairingSender;
import app.remote.RemoteMessageBuilder;
import app.remote.RemotePanel;
import app.remote.StringKeyComparator;
import app.remote.TvAppLauncher;
import app.remote.UpdateManager;
import kotlin.jvm.internal.Intrinsics;
import app.generator.SequenceStage;
import p.Regex;
import app.text.StringOps;

// Runs one of several deferred tasks on its target, selected by kind.
public final class DeferredTask implements Runnable {

    /**
     * Values 0 to 4 have their own branch in run(); every other value takes the default branch and
     * expects a MainScreen target.
     */
    public final int kind;
    public final Object target;

    public DeferredTask(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Object result;
        // Never changed; it is only passed as the last BackgroundTask2 argument.
        int i = 0;
        switch (this.kind) {
            case 0 -> AdbConnection.readLoop((AdbConnection) this.target);
            case 1 -> {
                final TvAppLauncher launcher = (TvAppLauncher) this.target;
                try {
                    // Failures are caught into a b.Failure instead of propagating, so result holds
                    // either the fetched value or that failure.
                    result = launcher.fetchAppsFromTv();
                } catch (Throwable th) {
                    result = new b.Failure(th);
                }
                Throwable th2 = result instanceof b.Failure ? ((b.Failure) result).exception : null;
                // Only a failed first attempt runs the fallback, and the fallback's outcome then
                // replaces result entirely.
                if (th2 != null) {
                    // Fall back to listing the TV's launcher activities through a shell command.
                    try {
                        launcher.getLoaderState().connect((String) launcher.tvAddressSource.invoke());
                        String output = launcher.getLoaderState().shell("cmd package query-activities --brief -a android.intent.action.MAIN -c android.intent.category.LEANBACK_LAUNCHER");
                        // Group 1 captures the token before a slash, starting with a letter; in a
                        // line such as pkg.one/.Main it is pkg.one.
                        o.GeneratorSequence matches = Regex.findAll(new Regex("([A-Za-z][\\w.]*)/[\\w.$]+"), output);
                        // The stages wrap one another in order, each taking the previous one as
                        // its source, and the last one, built with a StringKeyComparator, is
                        // collected by toList into result.
                        RemoteMessageBuilder b = new RemoteMessageBuilder(2);
                        SequenceStage filtered = new SequenceStage(matches, b, 2);
                        RemoteMessageBuilder c = new RemoteMessageBuilder(3);
                        SequenceStage mapped = new SequenceStage(filtered, c, 0);
                        o.GeneratorSequence wrapped = new o.GeneratorSequence(mapped);
                        RemoteMessageBuilder d = new RemoteMessageBuilder(4);
                        SequenceStage pipeline = new SequenceStage(wrapped, d, 2);
                        StringKeyComparator stringKeyComparator = new StringKeyComparator(1);
                        SequenceStage sorted = new SequenceStage(pipeline, stringKeyComparator, 1);
                        result = o.Sequences.toList(sorted);
                    } catch (Throwable th3) {
                        // A fallback failure replaces the original one, so the posted failure
                        // carries the shell error, not the fetch error.
                        result = new b.Failure(th3);
                    }
                }
                // Runs on every path and swallows its own errors, so the result is still posted
                // when disconnecting fails.
                try {
                    launcher.getLoaderState().disconnect();
                } catch (Throwable ignored) {
                }
                launcher.mainHandler.post(new BackgroundTask2(launcher, result, i));
            }
            case 2 -> {
                DPadView dPadView = (DPadView) this.target;
                // Acts only while pressedDirection is still 23, and longPressed is set before the
                // listener is called.
                if (dPadView.pressedDirection == 23) {
                    dPadView.longPressed = true;
                    dPadView.listener.invoke(23, 1);
                    dPadView.performHapticFeedback(0);
                }
            }
            case 3 -> ((ActivityActions) this.target).invoke();
            case 4 -> {
                RemotePanel panel = (RemotePanel) this.target;
                EditText editText = panel.typeField;
                // An unset typeField throws UninitializedPropertyAccessException; the throw null
                // is never reached.
                if (editText == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("typeField");
                    throw null;
                }
                String text = editText.getText().toString();
                String other = panel.previousText;
                Intrinsics.checkNotNullParameter(text, "<this>");
                Intrinsics.checkNotNullParameter(other, "other");
                // Common prefix with the previously sent text, without splitting a surrogate pair.
                int min = Math.min(text.length(), other.length());
                int i2 = 0;
                int i3 = 0;
                while (true) {
                    if (i2 >= min) {
                        break;
                    }
                    if (!b.StdlibFunctions.charEquals(text.charAt(i2), other.charAt(i2), false)) {
                        break;
                    }
                    i3++;
                    i2++;
                }
                // i3 counts the matching leading chars: for text abc and previous abd it ends at
                // 2, so the check looks at index 1 and the prefix is ab. If hasSurrogatePairAt
                // reports a pair at that index in either string, i3 shrinks by one.
                int length = i3 - 1;
                if (StringOps.hasSurrogatePairAt(text, length) || StringOps.hasSurrogatePairAt(other, length)) {
                    i3--;
                }
                String commonPrefix = text.subSequence(0, i3).toString();
                // Send one delete key per character that was removed.
                int length2 = panel.previousText.length() - commonPrefix.length();
                for (int i4 = 0; i4 < length2; i4++) {
                    ConnectionManager connectionManager = panel.connection;
                    connectionManager.getClass();
                    connectionManager.send(new FieldWriter(67, 3));
                }
                // Only the part after the common prefix is sent; a pure deletion leaves nothing to
                // send here.
                if (text.length() > commonPrefix.length()) {
                    String substring = text.substring(commonPrefix.length());
                    Intrinsics.checkNotNullExpressionValue(substring, "substring(...)");
                    // rawText sends the suffix as one string through PairingSender; otherwise the
                    // mapped characters go one by one as FieldWriter messages.
                    if (panel.rawText) {
                        ConnectionManager connectionManager2 = panel.connection;
                        connectionManager2.getClass();
                        connectionManager2.send(new PairingSender(connectionManager2, substring, 0));
                    } else {
                        // Strip accents and map the remaining characters to key codes.
                        String lowerCase = substring.toLowerCase(Locale.ROOT);
                        Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
                        String normalize = Normalizer.normalize(lowerCase, Normalizer.Form.NFD);
                        Intrinsics.checkNotNullExpressionValue(normalize, "normalize(...)");
                        // NFD splits an accented letter into its base letter plus combining marks
                        // (category Mn), so removing the marks turns é into e.
                        Pattern compile = Pattern.compile("\\p{Mn}+");
                        Intrinsics.checkNotNullExpressionValue(compile, "compile(...)");
                        String replaceAll = compile.matcher(normalize).replaceAll("");
                        Intrinsics.checkNotNullExpressionValue(replaceAll, "replaceAll(...)");
                        ArrayList keycodes = new ArrayList();
                        for (int i5 = 0; i5 < replaceAll.length(); i5++) {
                            char charAt = replaceAll.charAt(i5);
                            Integer code;
                            // Lowercase letters map by offset, a (97) to 29 and z (122) to 54, and
                            // digits 0 to 9 map to 7 to 16. For Café! the codes are 31, 29, 34,
                            // 33, and the ! is dropped because unmapped characters give null.
                            if (97 <= charAt && charAt < 123) {
                                code = Integer.valueOf(charAt - 68);
                            } else if (48 <= charAt && charAt < 58) {
                                code = Integer.valueOf(charAt - 41);
                            } else if (charAt == 32) {
                                code = 62;
                            } else if (charAt == 45) {
                                code = 69;
                            } else if (charAt == 39) {
                                code = 75;
                            } else {
                                code = null;
                            }
                            if (code != null) {
                                keycodes.add(code);
                            }
                        }
                        Iterator it = keycodes.iterator();
                        while (it.hasNext()) {
                            int keycode = ((Number) it.next()).intValue();
                            ConnectionManager conn = panel.connection;
                            conn.getClass();
                            conn.send(new FieldWriter(keycode, 3));
                        }
                    }
                }
                // Stored even when characters were dropped or sent raw, so the next diff runs
                // against the field's text, not against what reached the connection.
                panel.previousText = text;
            }
            default -> {
                MainScreen screen = (MainScreen) this.target;
                // The subtitle is only rewritten when UpdateManager holds no cached update;
                // otherwise this run leaves the row unchanged.
                if (UpdateManager.cachedUpdate == null) {
                    View row = screen.updateRow;
                    if (row == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("updateRow");
                        throw null;
                    }
                    ((TextView) row.findViewWithTag("sub")).setText("Versie " + screen.version + " · nieuwste");
                }
            }
        }
    }
}
