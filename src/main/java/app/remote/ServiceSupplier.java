package app.remote;

import android.hardware.display.DisplayManager;

import online.zenberix.remote.CastService;

import kotlin.Pair;
import kotlin.Unit;

import kotlin.jvm.functions.Function0;

/**
 * Supplier keyed by kind. The type of source must match the kind, or the cast fails.
 */
public final class ServiceSupplier implements Function0 {
    public final Object source;
    public final int kind;

    public ServiceSupplier(Object object, int n) {
        this.kind = n;
        this.source = object;
    }

    @Override
    public final Object invoke() {
        int n = this.kind;

        switch (n) {
            case 0: {
                // Builds a new TvSetupHelper on each call.
                return new TvSetupHelper(((TvAppLauncher) this.source).ui.context);
            }
            case 1: {
                CastPanel castPanel = (CastPanel) this.source;

                // When not casting, starts only if findSelectedTarget gives a pair, and a null pair does
                // nothing. While casting, it hands over to onCasting.
                if (!PackageLabels.isPairing()) {
                    Pair pair = castPanel.findSelectedTarget();

                    if (pair != null) {
                        String first = (String) pair.getFirst();
                        String second = (String) pair.getSecond();

                        castPanel.castSession.invoke(first, second);
                    }
                } else {
                    castPanel.onCasting.invoke();
                }

                return Unit.INSTANCE;
            }

            case 2: {
                return ((CastService) this.source).getSystemService(DisplayManager.class);
            }

            case 3: {
                ((Function0) this.source).invoke();
                return Unit.INSTANCE;
            }

            case 4: {
                ((RemotePanel) this.source).submit();
                return Unit.INSTANCE;
            }

            default: {
                // Makes a new AdbKeyManager for the helper on each call.
                return new AdbKeyManager((TvSetupHelper) this.source);
            }
        }
    }
}
