package app.remote;

/**
 * A start-screen background preset: its name, the base colour and the colours of its three glows
 * (StartPanel.renderPreset).
 */
public final class PresetOption {
    public final String name;
    public final int base;
    public final int glow1;
    public final int glow2;
    public final int glow3;

    public PresetOption(String name, int base, int glow1, int glow2, int glow3) {
        this.name = name;
        this.base = base;
        this.glow1 = glow1;
        this.glow2 = glow2;
        this.glow3 = glow3;
    }
}
