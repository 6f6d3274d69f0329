/*
 * Shows a list of damage steps as a scrollable column of wrapped text with one back button.
 * lines() turns each step into text entries and wrappedLines() splits them to the current column
 * width. The drawing method and the scroll handler both rebuild that wrapped list on every call,
 * so the scroll limit always matches what is drawn. The only mutable state is scroll, a pixel
 * offset clamped between zero and the overflow of the text.
 */
package com.u1x.damagestats.client.screen;

import com.u1x.damagestats.DamageStatsText;
import com.u1x.damagestats.trace.DamageStep;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;

final class DamageStepDetailScreen extends Screen {
    private final Screen parent;
    private final List<DamageStep> steps;
    private double scroll;

    DamageStepDetailScreen(Screen parent, List<DamageStep> steps) {
        super(DamageStatsText.text("screen.detail.title"));
        this.parent = parent;
        // Copied so later changes to the caller's list don't change what is shown; List.copyOf
        // also rejects null elements.
        this.steps = List.copyOf(steps);
    }

    @Override
    protected void m_7856_() {
        m_142416_(Button.m_253074_(DamageStatsText.text("button.back"), ignored -> f_96541_.m_91152_(parent))
                .m_257505_(Tooltip.m_257550_(DamageStatsText.text("tooltip.back")))
                .m_252987_(f_96543_ / 2 - 50, f_96544_ - 27, 100, 20).m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        graphics.m_280653_(f_96547_, f_96539_, f_96543_ / 2, 8, 0xffffff);
        // Keeps the text column at most 600 wide and at least 15 from each side; with f_96543_ =
        // 854, left is 127 and the wrap width is 600.
        int left = Math.max(15, f_96543_ / 2 - 300);
        List<FormattedCharSequence> lines = wrappedLines(Math.max(40, f_96543_ - left * 2));
        int top = 27;
        int bottom = f_96544_ - 34;
        // Limits drawing to the band between the title and the button; it is ended before super
        // runs so the button isn't cut off.
        graphics.m_280588_(left, top, f_96543_ - left, bottom);
        // Lines start above the band by the scroll offset and step 12 pixels, the same 12 used by
        // the scroll limit.
        int y = top - (int) scroll;
        for (FormattedCharSequence line : lines) {
            graphics.m_280649_(f_96547_, line, left, y, 0xd8d8d8, false);
            y += 12;
        }
        graphics.m_280618_();
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    private List<Component> lines() {
        List<Component> result = new ArrayList<>();
        for (int i = 0; i < steps.size(); i++) {
            DamageStep step = steps.get(i);
            result.add(DamageStatsText.text("screen.detail.entry",
                    i + 1, step.before(), step.after()));
            result.add(DamageStatsText.text("screen.detail.mod_kind", step.source().modId(), step.source().kind()));
            result.add(DamageStatsText.text("screen.detail.source_id", step.source().id()));
            result.add(DamageStatsText.text("screen.detail.display_name", DamageStatsText.component(step.source().displayName())));
            // A null or blank note shows the label.none text; with the blank spacer after it, each
            // step adds six entries before wrapping.
            result.add(DamageStatsText.text("screen.detail.note", step.note() != null && !step.note().isBlank()
                    ? DamageStatsText.component(step.note()) : DamageStatsText.text("label.none")));
            result.add(Component.m_237113_(" "));
        }
        return result;
    }

    private List<FormattedCharSequence> wrappedLines(int maxWidth) {
        List<FormattedCharSequence> result = new ArrayList<>();
        for (Component line : lines()) result.addAll(f_96547_.m_92923_(line, maxWidth));
        return result;
    }

    /**
     * One notch moves 24 pixels; 40 wrapped lines (480 px) with f_96544_ = 480 leave a 419-pixel
     * band, so scroll stays within 0 to 61.
     */
    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Clamp to the text height minus the visible area between the title and the back button
        scroll = Mth.m_14008_(scroll - delta * 24.0, 0.0,
                Math.max(0, wrappedLines(Math.max(40, f_96543_ - Math.max(15, f_96543_ / 2 - 300) * 2)).size()
                        * 12 - Math.max(0, f_96544_ - 61)));
        return true;
    }

    @Override
    public void m_7379_() {
        f_96541_.m_91152_(parent);
    }
}
