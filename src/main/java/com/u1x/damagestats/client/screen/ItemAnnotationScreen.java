/*
 * Lets the player pick one item from a scrollable grid of candidates to annotate a single damage
 * step, or clear that step's annotation, then leaves for the parent screen. The candidates are
 * gathered once, when the screen is built. gridLeft, gridRight and columns derive the layout from
 * f_96543_. Drawing, click mapping and maxScroll share that layout and the scroll offset, so a
 * click picks the cell drawn under the pointer.
 */
package com.u1x.damagestats.client.screen;

import com.u1x.damagestats.DamageStatsText;
import com.u1x.damagestats.client.ClientAnnotationStore;
import com.u1x.damagestats.client.ClientItemCandidates;
import com.u1x.damagestats.trace.DamageStep;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

final class ItemAnnotationScreen extends Screen {
    /**
     * Side of one cell in pixels; also the scroll step, so one notch moves one row.
     */
    private static final int CELL = 24;
    private final Screen parent;
    private final DamageStep step;
    private final List<ItemStack> items = ClientItemCandidates.collect();
    private double scroll;

    ItemAnnotationScreen(Screen parent, DamageStep step) {
        super(DamageStatsText.text("screen.annotation.title"));
        this.parent = parent;
        this.step = step;
    }

    @Override
    protected void m_7856_() {
        m_142416_(Button.m_253074_(DamageStatsText.text("button.annotation.clear"), ignored -> {
            ClientAnnotationStore.clear(step);
            f_96541_.m_91152_(parent);
        }).m_257505_(Tooltip.m_257550_(DamageStatsText.text("tooltip.annotation.clear")))
                .m_252987_(f_96543_ / 2 - 104, f_96544_ - 28, 100, 20).m_253136_());
        m_142416_(Button.m_253074_(DamageStatsText.text("button.back"), ignored -> f_96541_.m_91152_(parent))
                .m_257505_(Tooltip.m_257550_(DamageStatsText.text("tooltip.back")))
                .m_252987_(f_96543_ / 2 + 4, f_96544_ - 28, 100, 20).m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        graphics.m_280653_(f_96547_, f_96539_, f_96543_ / 2, 8, 0xffffff);
        graphics.m_280137_(f_96547_, DamageStatsText.string("screen.annotation.help"),
                f_96543_ / 2, 22, 0xa8a8a8);
        // Cut to fit within 12 pixels of each side, ending in an ellipsis.
        graphics.m_280137_(f_96547_, shorten(DamageStatsText.string("screen.annotation.scope",
                ClientAnnotationStore.classification(step)), Math.max(40, f_96543_ - 24)),
                f_96543_ / 2, 34, 0xffd35a);
        int left = gridLeft();
        int top = 52;
        int right = gridRight();
        int bottom = f_96544_ - 36;
        int columns = columns();
        graphics.m_280588_(left, top, right, bottom);
        ItemStack hovered = ItemStack.f_41583_;
        for (int index = 0; index < items.size(); index++) {
            int x = left + (index % columns) * CELL;
            int y = top + (index / columns) * CELL - (int) scroll;
            // Skips cells wholly outside the band; partly visible ones are drawn and clipped.
            if (y + CELL < top || y >= bottom) continue;
            boolean over = mouseX >= x && mouseX < x + CELL && mouseY >= y && mouseY < y + CELL;
            // Drawn 2 pixels short of CELL to leave a gap, lighter under the pointer.
            graphics.m_280509_(x, y, x + CELL - 2, y + CELL - 2, over ? 0xc0606060 : 0xa0303030);
            graphics.m_280480_(items.get(index), x + 3, y + 3);
            if (over) hovered = items.get(index);
        }
        graphics.m_280618_();
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        // Done after super and after clipping ends, so it is neither clipped nor covered by the
        // buttons.
        if (!hovered.m_41619_()) graphics.m_280153_(f_96547_, hovered, mouseX, mouseY);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Buttons get the click first; only left clicks inside the grid band reach the cell
        // lookup.
        if (super.m_6375_(mouseX, mouseY, button)) return true;
        if (button != 0 || mouseX < gridLeft() || mouseX >= gridRight()
                || mouseY < 52 || mouseY >= f_96544_ - 36) return false;
        // Map the click position to a grid cell, taking the scroll offset into account
        int column = (int) (mouseX - gridLeft()) / CELL;
        // With gridLeft 187, a click at (200, 100) with scroll 30 gives column 13/24 = 0 and row
        // 78/24 = 3, so index 60 at 20 columns.
        int row = (int) (mouseY - 52 + scroll) / CELL;
        int index = row * columns() + column;
        // Leftover width past the last full column yields column == columns() and is rejected, as
        // are clicks past the last item.
        if (column >= columns() || index < 0 || index >= items.size()) return false;
        ClientAnnotationStore.set(step, items.get(index));
        f_96541_.m_91152_(parent);
        return true;
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        scroll = Mth.m_14008_(scroll - delta * CELL, 0.0, maxScroll());
        return true;
    }

    @Override
    public void m_7379_() {
        f_96541_.m_91152_(parent);
    }

    private int columns() {
        // At f_96543_ = 854 the grid spans 187 to 667, giving 20 columns; at 300 it spans 12 to
        // 288, giving 11.
        return Math.max(1, (gridRight() - gridLeft()) / CELL);
    }

    private int gridLeft() {
        return Math.max(12, f_96543_ / 2 - 240);
    }

    private int gridRight() {
        return Math.min(f_96543_ - 12, f_96543_ / 2 + 240);
    }

    private String shorten(String text, int maxWidth) {
        if (f_96547_.m_92895_(text) <= maxWidth) return text;
        // Cuts to the room left after the ellipsis's own width, never below zero.
        return f_96547_.m_92834_(text, Math.max(0, maxWidth - f_96547_.m_92895_("..."))) + "...";
    }

    private double maxScroll() {
        // Rounds up so a partial last row counts; 41 items in 20 columns make 3 rows, 72 pixels,
        // measured against the band of f_96544_ minus 88.
        int rows = (items.size() + columns() - 1) / columns();
        return Math.max(0, rows * CELL - Math.max(0, f_96544_ - 88));
    }
}
