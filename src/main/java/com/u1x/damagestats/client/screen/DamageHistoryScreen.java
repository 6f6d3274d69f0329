/*
 * Lists damage traces in a scrollable list of 42-pixel rows; clicking a row opens a
 * DamageTraceScreen for that trace. The constructor takes an unmodifiable copy of the input, and
 * sorted() derives visibleTraces from it, either newest first or by damage. Two buttons call
 * setDamageDescending, which re-sorts, resets the scroll and updates both buttons. The click
 * handler turns the mouse position into a row index using the same top (61), ROW_HEIGHT and
 * scrollAmount as the drawing code, so those must change together.
 */
package com.u1x.damagestats.client.screen;

import com.u1x.damagestats.DamageStatsText;
import com.u1x.damagestats.trace.DamageTrace;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

public final class DamageHistoryScreen extends Screen {
	private static final int ROW_HEIGHT = 42;

	/**
	 * Unmodifiable snapshot given to the constructor; List.copyOf rejects null elements.
	 */
	private final List<DamageTrace> sourceTraces;
	/**
	 * A sorted copy of sourceTraces, replaced whenever the sort order changes.
	 */
	private List<DamageTrace> visibleTraces;
	private boolean damageDescending;
	private double scrollAmount;
	private Button timeButton;
	private Button damageButton;
	private boolean draggingScrollbar;
	private double scrollbarGrabOffset;

	public DamageHistoryScreen(List<DamageTrace> traces, boolean damageDescending) {
		super(DamageStatsText.text("screen.history.title"));
		this.sourceTraces = List.copyOf(traces);
		this.damageDescending = damageDescending;
		this.visibleTraces = this.sorted();
	}

	@Override
	protected void m_7856_() {
		// Two 100-pixel buttons with an 8-pixel gap span 208 pixels, so starting 104 left of
		// centre centres the pair.
		int startX = this.f_96543_ / 2 - 104;
		this.timeButton = this.m_142416_(Button.m_253074_(
						DamageStatsText.text("button.history.time"), button -> this.setDamageDescending(false))
				.m_257505_(Tooltip.m_257550_(DamageStatsText.text("tooltip.history.time")))
				.m_252987_(startX, 35, 100, 20).m_253136_());
		this.damageButton = this.m_142416_(Button.m_253074_(
						DamageStatsText.text("button.history.damage"), button -> this.setDamageDescending(true))
				.m_257505_(Tooltip.m_257550_(DamageStatsText.text("tooltip.history.damage")))
				.m_252987_(startX + 108, 35, 100, 20).m_253136_());
		// Runs after both buttons exist; the constructor sorts before this point, which is why
		// updateButtons guards against null.
		this.updateButtons();
	}

	@Override
	public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		this.m_280273_(graphics);
		graphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 8, 0xFFFFFF);
		graphics.m_280137_(this.f_96547_, DamageStatsText.string("screen.history.help"),
				this.f_96543_ / 2, 22, 0xA8A8A8);
		int left = Math.max(12, this.f_96543_ / 2 - 280);
		int right = Math.min(this.f_96543_ - 12, this.f_96543_ / 2 + 280);
		int top = 61;
		int bottom = this.f_96544_ - 16;
		graphics.m_280588_(left, top, right, bottom);
		int y = top - (int) this.scrollAmount;
		ItemStack hoveredItem = ItemStack.f_41583_;
		for (DamageTrace trace : this.visibleTraces) {
			if (y + ROW_HEIGHT >= top && y <= bottom) {
				boolean hovered = inside(mouseX, mouseY, left, right, y, y + ROW_HEIGHT - 2);
				graphics.m_280509_(left, y, right, y + ROW_HEIGHT - 2, hovered ? 0xB0343434 : 0xA0181818);
				ItemStack weapon = trace.weapon().itemStack();
				int textX = left + 6;
				// An item icon shifts the text 22 pixels right to make room for it.
				if (!weapon.m_41619_()) {
					graphics.m_280480_(weapon, left + 5, y + 5);
					textX += 22;
					if (inside(mouseX, mouseY, left + 5, left + 23, y + 5, y + 23))
						hoveredItem = weapon;
				}
				String line = "#" + trace.sequence() + "  " + DamageStatsText.resolve(trace.weapon().displayName()) + " → " + trace.targetName()
						+ DamageStatsText.string("screen.history.damage", number(trace.calculatedDamage()));
				// The main line is trimmed to the width left after the icon and a 6-pixel margin.
				graphics.m_280056_(this.f_96547_, shorten(line, right - textX - 6), textX, y + 6, 0xFFD35A, false);
				String detail = DamageStatsText.string("screen.history.detail",
						number(trace.actualHealthLoss()), trace.gameTime(), trace.steps().size());
				graphics.m_280056_(this.f_96547_, detail, textX, y + 23, 0xA8A8A8, false);
			}
			y += ROW_HEIGHT;
		}
		graphics.m_280618_();
		this.renderScrollbar(graphics, right, top, bottom);
		super.m_88315_(graphics, mouseX, mouseY, partialTick);
		if (!hoveredItem.m_41619_())
			graphics.m_280153_(this.f_96547_, hoveredItem, mouseX, mouseY);
	}

	@Override
	public boolean m_6375_(double mouseX, double mouseY, int button) {
		if (button == 0) {
			// Same geometry as the drawing code; a mismatch would make clicks open the wrong row.
			int left = Math.max(12, this.f_96543_ / 2 - 280);
			int right = Math.min(this.f_96543_ - 12, this.f_96543_ / 2 + 280);
			int top = 61;
			int bottom = this.f_96544_ - 16;
			if (mouseX >= right - 7 && mouseX < right && mouseY >= top && mouseY < bottom
					&& this.maxScroll() > 0.0D) {
				int thumbTop = this.thumbTop(top, bottom);
				int thumbHeight = this.thumbHeight(top, bottom);
				this.draggingScrollbar = true;
				this.scrollbarGrabOffset = mouseY >= thumbTop && mouseY < thumbTop + thumbHeight
						? mouseY - thumbTop : thumbHeight / 2.0D;
				this.updateScrollFromMouse(mouseY, top, bottom);
				return true;
			}
			if (inside(mouseX, mouseY, left, right, top, bottom)) {
				// Example: top 61, scroll 50, mouseY 140 gives (140 - 61 + 50) / 42 = 3, the
				// fourth row; the 2-pixel gap under a row counts as part of that row.
				int index = (int) ((mouseY - top + this.scrollAmount) / ROW_HEIGHT);
				// The bounds check ignores clicks in the empty space below the last row.
				if (index >= 0 && index < this.visibleTraces.size()) {
					Minecraft.m_91087_().m_91152_(new DamageTraceScreen(this.visibleTraces.get(index)));
					return true;
				}
			}
		}
		return super.m_6375_(mouseX, mouseY, button);
	}

	@Override
	public boolean m_6050_(double mouseX, double mouseY, double delta) {
		// Each unit of wheel delta moves 24 pixels, clamped to 0..maxScroll().
		this.scrollAmount = Mth.m_14008_(this.scrollAmount - delta * 24.0D, 0.0D, this.maxScroll());
		return true;
	}

	@Override
	public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
		if (this.draggingScrollbar && button == 0) {
			this.updateScrollFromMouse(mouseY, 61, this.f_96544_ - 16);
			return true;
		}
		return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
	}

	@Override
	public boolean m_6348_(double mouseX, double mouseY, int button) {
		if (button == 0 && this.draggingScrollbar) {
			this.draggingScrollbar = false;
			return true;
		}
		return super.m_6348_(mouseX, mouseY, button);
	}

	private void renderScrollbar(GuiGraphics graphics, int right, int top, int bottom) {
		if (this.maxScroll() <= 0.0D)
			return;
		graphics.m_280509_(right - 6, top, right - 2, bottom, 0x70404040);
		int thumbTop = this.thumbTop(top, bottom);
		int thumbHeight = this.thumbHeight(top, bottom);
		graphics.m_280509_(right - 7, thumbTop, right - 1, thumbTop + thumbHeight,
				this.draggingScrollbar ? 0xFFE0E0E0 : 0xFFC0C0C0);
	}

	private void updateScrollFromMouse(double mouseY, int top, int bottom) {
		int thumbHeight = this.thumbHeight(top, bottom);
		// The minimum of 1 avoids division by zero when the thumb fills the viewport.
		double track = Math.max(1.0D, bottom - top - thumbHeight);
		double position = Mth.m_14008_(mouseY - top - this.scrollbarGrabOffset, 0.0D, track);
		this.scrollAmount = position / track * this.maxScroll();
	}

	private int thumbTop(int top, int bottom) {
		int thumbHeight = this.thumbHeight(top, bottom);
		return top + (int) ((bottom - top - thumbHeight) * (this.scrollAmount / Math.max(1.0D, this.maxScroll())));
	}

	private int thumbHeight(int top, int bottom) {
		int viewport = bottom - top;
		int content = this.visibleTraces.size() * ROW_HEIGHT;
		// The thumb is the viewport's share of the content height, at least 20 pixels.
		return Math.max(20, (int) ((double) viewport * viewport / Math.max(viewport, content)));
	}

	private double maxScroll() {
		// 77 is top 61 plus the 16-pixel bottom margin, so this is content height minus viewport
		// height.
		return Math.max(0, this.visibleTraces.size() * ROW_HEIGHT - Math.max(0, this.f_96544_ - 77));
	}

	private void setDamageDescending(boolean value) {
		this.damageDescending = value;
		this.visibleTraces = this.sorted();
		// The scroll goes back to the top because the same offset would now show different rows.
		this.scrollAmount = 0.0D;
		this.updateButtons();
	}

	private List<DamageTrace> sorted() {
		List<DamageTrace> result = new ArrayList<>(this.sourceTraces);
		if (this.damageDescending)
			result.sort(Comparator.comparingDouble(DamageTrace::calculatedDamage).reversed()
					.thenComparing(Comparator.comparingLong(DamageTrace::sequence).reversed()));
		else
			result.sort(Comparator.comparingLong(DamageTrace::sequence).reversed());
		return result;
	}

	private void updateButtons() {
		// Null until the buttons are created, because the constructor reaches this path before
		// they exist.
		if (this.timeButton == null)
			return;
		// The two flags are always opposite: the button for the order not in use gets true.
		this.timeButton.f_93623_ = this.damageDescending;
		this.damageButton.f_93623_ = !this.damageDescending;
	}

	private String shorten(String text, int maxWidth) {
		return this.f_96547_.m_92895_(text) <= maxWidth
				? text
				: this.f_96547_.m_92834_(text, Math.max(0, maxWidth - this.f_96547_.m_92895_("..."))) + "...";
	}

	private static boolean inside(double x, double y, int left, int right, int top, int bottom) {
		return x >= left && x < right && y >= top && y < bottom;
	}

	private static String number(float value) {
		// Root locale keeps a period as the decimal point; trailing zeros and then a bare point
		// are stripped, so 12.5000 becomes "12.5".
		String text = String.format(Locale.ROOT, "%.4f", value);
		return text.replaceAll("0+$", "").replaceAll("\\.$", "");
	}
}
