/*
 * Compares two damage traces and draws their differences as a scrollable list of 70-pixel rows.
 * The constructor groups each trace's steps by stage and source through StepKey and pairs groups
 * that share a key. It keeps a pair only if it was added, is missing, has a changed operation
 * sequence, or has changed start or end values. Rows are sorted by status priority, then by how
 * much the contribution differs. The wheel, click, drag and release handlers and the thumb helpers
 * all share scrollAmount, draggingScrollbar and scrollbarGrabOffset, and must use the same top
 * (51) and bottom (height minus 16) as the drawing code.
 */
package com.u1x.damagestats.client.screen;

import com.u1x.damagestats.DamageStatsText;
import com.u1x.damagestats.client.ClientAnnotationStore;
import com.u1x.damagestats.trace.DamageContributionCalculator;
import com.u1x.damagestats.trace.DamageStage;
import com.u1x.damagestats.trace.DamageStep;
import com.u1x.damagestats.trace.DamageTrace;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

public final class DamageComparisonScreen extends Screen {
	/**
	 * Fixed height of each row; drawing, thumb sizing and maxScroll all depend on it, so a change
	 * here changes every one of them.
	 */
	private static final int ROW_HEIGHT = 70;

	private final DamageTrace first;
	private final DamageTrace second;
	private final List<ComparisonRow> rows;
	/**
	 * Scroll offset in pixels; the wheel and drag handlers clamp it to 0..maxScroll().
	 */
	private double scrollAmount;
	private boolean draggingScrollbar;
	/**
	 * Distance from the thumb's top edge to the point where it was grabbed, so dragging keeps that
	 * point under the cursor instead of snapping the thumb's top to it.
	 */
	private double scrollbarGrabOffset;

	public DamageComparisonScreen(DamageTrace first, DamageTrace second) {
		super(DamageStatsText.text("screen.comparison.title"));
		this.first = first;
		this.second = second;
		// Rows are computed once here; the traces are final, so the list is never rebuilt.
		this.rows = compare(first.steps(), second.steps());
	}

	@Override
	public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		this.m_280273_(graphics);
		graphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 7, 0xFFFFFF);
		// Both differences are second minus first, so a positive value means the second trace
		// dealt more.
		String totals = "#" + this.first.sequence() + "  " + number(this.first.calculatedDamage()) + "  ↔  #"
				+ this.second.sequence() + "  " + number(this.second.calculatedDamage())
				+ DamageStatsText.string("screen.comparison.total_difference",
				signed(this.second.calculatedDamage() - this.first.calculatedDamage()));
		graphics.m_280137_(this.f_96547_, totals, this.f_96543_ / 2, 21, 0xFFD35A);
		String actual = DamageStatsText.string("screen.comparison.actual",
				number(this.first.actualHealthLoss()), number(this.second.actualHealthLoss()),
				signed(this.second.actualHealthLoss() - this.first.actualHealthLoss()));
		graphics.m_280137_(this.f_96547_, actual, this.f_96543_ / 2, 34, 0xA8E6FF);
		if (this.rows.isEmpty())
			graphics.m_280137_(this.f_96547_, DamageStatsText.string("screen.comparison.no_difference"),
					this.f_96543_ / 2, 62, 0xA8A8A8);
		// Centres a panel at most 620 pixels wide with at least a 12-pixel margin on each side;
		// the click handler repeats the same right-edge formula, so change both together.
		int left = Math.max(12, this.f_96543_ / 2 - 310);
		int right = Math.min(this.f_96543_ - 12, this.f_96543_ / 2 + 310);
		int top = 51;
		int bottom = this.f_96544_ - 16;
		graphics.m_280588_(left, top, right, bottom);
		// The first row starts above the list top by the scroll offset, so scrolling shifts every
		// row up by the same amount.
		int y = top - (int) this.scrollAmount;
		ItemStack hoveredItem = ItemStack.f_41583_;
		for (ComparisonRow row : this.rows) {
			// Rows only partly inside top..bottom are still drawn; rows fully outside are skipped
			// but still advance y.
			boolean visible = y + ROW_HEIGHT >= top && y <= bottom;
			if (visible) {
				graphics.m_280509_(left, y, right, y + ROW_HEIGHT - 2, 0xA0181818);
				DamageStep representative = row.representative();
				int color = row.status() == RowStatus.ADDED
						? 0x7FE07F
						: row.status() == RowStatus.MISSING ? 0xFF7777 : 0xFFD35A;
				String status = switch (row.status()) {
					case ADDED -> DamageStatsText.string("comparison.added");
					case MISSING -> DamageStatsText.string("comparison.missing");
					case OPERATION_CHANGED -> DamageStatsText.string("comparison.operation_changed");
					case CONTEXT_CHANGED -> DamageStatsText.string("comparison.context_changed");
				};
				ItemStack manualIcon = ClientAnnotationStore.icon(representative);
				String manual = manualIcon.m_41619_() ? "" : DamageStatsText.string("label.manual_annotation") + " ";
				graphics.m_280056_(this.f_96547_, status + " " + stageName(representative.stage()) + "  ·  "
						+ manual + DamageStatsText.resolve(representative.source().displayName())
						+ "  (" + representative.source().modId() + ")", left + 5, y + 5, color, false);
				// "--" marks the trace in which this stage/source group does not occur at all.
				String firstValue = row.first().isEmpty() ? "--" : values(row.first());
				String secondValue = row.second().isEmpty() ? "--" : values(row.second());
				graphics.m_280056_(this.f_96547_, "#" + this.first.sequence() + ": " + firstValue, left + 5, y + 20,
						0xC0C0C0, false);
				graphics.m_280056_(this.f_96547_, "#" + this.second.sequence() + ": " + secondValue, left + 5, y + 34,
						0xC0C0C0, false);
				// The contribution difference is shown only when both traces have the group; below
				// 0.0001 it is drawn grey as effectively unchanged.
				if (!row.first().isEmpty() && !row.second().isEmpty()) {
					float contributionDifference = contribution(row.second()) - contribution(row.first());
					graphics.m_280056_(this.f_96547_, DamageStatsText.string("screen.comparison.contribution_difference",
							signed(contributionDifference)), Math.max(left + 5, right - 165), y + 48,
							Math.abs(contributionDifference) < 0.0001F ? 0x888888 : color, false);
				}
				int iconX = right - 42;
				// The first step of each group supplies that side's icon.
				ItemStack firstItem = row.first().isEmpty() ? ItemStack.f_41583_ : row.first().get(0).source().itemStack();
				ItemStack secondItem = row.second().isEmpty() ? ItemStack.f_41583_ : row.second().get(0).source().itemStack();
				// A manual annotation icon replaces both source icons.
				if (!manualIcon.m_41619_()) {
					firstItem = manualIcon;
					secondItem = ItemStack.f_41583_;
				}
				if (!firstItem.m_41619_()) {
					graphics.m_280480_(firstItem, iconX, y + 5);
					// Hit box is 18x18 at the icon; if both boxes matched, the later one wins. The
					// tooltip is drawn only after the list and the superclass call, so it sits on
					// top.
					if (inside(mouseX, mouseY, iconX, iconX + 18, y + 5, y + 23))
						hoveredItem = firstItem;
				}
				if (!secondItem.m_41619_()) {
					graphics.m_280480_(secondItem, iconX + 20, y + 5);
					if (inside(mouseX, mouseY, iconX + 20, iconX + 38, y + 5, y + 23))
						hoveredItem = secondItem;
				}
				if (representative.note() != null && !representative.note().isBlank())
					graphics.m_280056_(this.f_96547_, this.shorten(DamageStatsText.resolve(representative.note()),
							right - left - 10), left + 5, y + 58, 0x888888, false);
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
	public boolean m_6050_(double mouseX, double mouseY, double delta) {
		// Each unit of delta moves 24 pixels, and a positive delta scrolls up: scrollAmount 100
		// with delta 1 becomes 76, never below 0.
		this.scrollAmount = Mth.m_14008_(this.scrollAmount - delta * 24.0D, 0.0D, this.maxScroll());
		return true;
	}

	@Override
	public boolean m_6375_(double mouseX, double mouseY, int button) {
		int right = Math.min(this.f_96543_ - 12, this.f_96543_ / 2 + 310);
		int top = 51;
		int bottom = this.f_96544_ - 16;
		// The 7-pixel-wide click zone matches the thumb's x range, right-7..right-1, and applies
		// only when there is anything to scroll.
		if (button == 0 && mouseX >= right - 7 && mouseX < right && mouseY >= top && mouseY < bottom
				&& this.maxScroll() > 0.0D) {
			int thumbTop = this.thumbTop(top, bottom);
			int thumbHeight = this.thumbHeight(top, bottom);
			this.draggingScrollbar = true;
			// A click on the thumb keeps the relative grab point; a click elsewhere on the track
			// centres the thumb on the cursor, for example an offset of 20 for a 40-pixel thumb.
			this.scrollbarGrabOffset = mouseY >= thumbTop && mouseY < thumbTop + thumbHeight
					? mouseY - thumbTop : thumbHeight / 2.0D;
			this.updateScrollFromMouse(mouseY, top, bottom);
			return true;
		}
		return super.m_6375_(mouseX, mouseY, button);
	}

	@Override
	public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
		if (this.draggingScrollbar && button == 0) {
			this.updateScrollFromMouse(mouseY, 51, this.f_96544_ - 16);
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
		// No track or thumb is drawn when all rows fit.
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
		// Travel length of the thumb; the minimum of 1 avoids division by zero when the thumb
		// fills the viewport.
		double track = Math.max(1.0D, bottom - top - thumbHeight);
		double position = Mth.m_14008_(mouseY - top - this.scrollbarGrabOffset, 0.0D, track);
		// Example: top 51, bottom 251, thumb 40, so the track is 160; mouseY 131 with grab offset
		// 20 gives position 60, and 60/160 = 0.375 of maxScroll.
		this.scrollAmount = position / track * this.maxScroll();
	}

	private int thumbTop(int top, int bottom) {
		int thumbHeight = this.thumbHeight(top, bottom);
		// Inverse of updateScrollFromMouse: maps the scroll fraction back onto the same track
		// length.
		return top + (int) ((bottom - top - thumbHeight) * (this.scrollAmount / Math.max(1.0D, this.maxScroll())));
	}

	private int thumbHeight(int top, int bottom) {
		int viewport = bottom - top;
		int content = this.rows.size() * ROW_HEIGHT;
		// Thumb height is the viewport's share of the content, at least 20 pixels: a viewport of
		// 200 with 10 rows (700) gives 200*200/700 = 57.
		return Math.max(20, (int) ((double) viewport * viewport / Math.max(viewport, content)));
	}

	private double maxScroll() {
		// 67 is top 51 plus the 16-pixel bottom margin, so this is content height minus viewport
		// height: a window height of 300 with 10 rows gives 700 - 233 = 467.
		return Math.max(0, this.rows.size() * ROW_HEIGHT - Math.max(0, this.f_96544_ - 67));
	}

	private String shorten(String text, int maxWidth) {
		// Leaves room for the ellipsis width before trimming, so the result with "..." still fits
		// maxWidth.
		return this.f_96547_.m_92895_(text) <= maxWidth
				? text
				: this.f_96547_.m_92834_(text, Math.max(0, maxWidth - this.f_96547_.m_92895_("..."))) + "...";
	}

	/**
	 * Keys keep first-trace order, followed by keys found only in the second trace. The sort is
	 * stable, so rows of equal priority and magnitude keep that order. The result is an
	 * unmodifiable copy.
	 */
	static List<ComparisonRow> compare(List<DamageStep> first, List<DamageStep> second) {
		Map<StepKey, List<DamageStep>> firstGroups = grouped(first);
		Map<StepKey, List<DamageStep>> secondGroups = grouped(second);
		Map<StepKey, Boolean> keys = new LinkedHashMap<>();
		firstGroups.keySet().forEach(key -> keys.put(key, Boolean.TRUE));
		secondGroups.keySet().forEach(key -> keys.put(key, Boolean.TRUE));
		List<ComparisonRow> result = new ArrayList<>();
		for (StepKey key : keys.keySet()) {
			List<DamageStep> left = firstGroups.getOrDefault(key, List.of());
			List<DamageStep> right = secondGroups.getOrDefault(key, List.of());
			RowStatus status = status(left, right);
			if (status != null)
				result.add(new ComparisonRow(left, right, status));
		}
		result.sort(Comparator.comparingInt((ComparisonRow row) -> row.status().priority)
				.thenComparing(Comparator.comparingDouble(DamageComparisonScreen::differenceMagnitude).reversed()));
		return List.copyOf(result);
	}

	private static Map<StepKey, List<DamageStep>> grouped(List<DamageStep> steps) {
		Map<StepKey, List<DamageStep>> result = new LinkedHashMap<>();
		for (DamageStep step : steps)
			result.computeIfAbsent(StepKey.of(step), ignored -> new ArrayList<>()).add(step);
		return result;
	}

	/**
	 * Checks run in order, so a group present on one side only is ADDED or MISSING before anything
	 * is compared. A null result means the groups match and the row is dropped.
	 */
	private static RowStatus status(List<DamageStep> first, List<DamageStep> second) {
		if (first.isEmpty())
			return RowStatus.ADDED;
		if (second.isEmpty())
			return RowStatus.MISSING;
		// The compared strings include the numbers, so ×1.5 against ×2 counts as an operation
		// change, not a context change.
		if (!operationSequence(first).equals(operationSequence(second)))
			return RowStatus.OPERATION_CHANGED;
		// Context differs when the first step's input or the last step's output moves by more than
		// 0.0001.
		if (Math.abs(first.get(0).before() - second.get(0).before()) > 0.0001F
				|| Math.abs(last(first).after() - last(second).after()) > 0.0001F)
			return RowStatus.CONTEXT_CHANGED;
		return null;
	}

	/**
	 * An empty side contributes 0, so added and missing rows rank by the other side's full
	 * contribution.
	 */
	private static float differenceMagnitude(ComparisonRow row) {
		float firstContribution = contribution(row.first());
		float secondContribution = contribution(row.second());
		return Math.abs(secondContribution - firstContribution);
	}

	private static float contribution(List<DamageStep> steps) {
		float total = 0.0F;
		for (DamageStep step : steps)
			total += step.after() - step.before();
		return total;
	}

	private static String values(List<DamageStep> steps) {
		return DamageStatsText.string("screen.comparison.values", operationSequence(steps),
				number(steps.get(0).before()), number(last(steps).after()), steps.size());
	}

	private static String operationSequence(List<DamageStep> steps) {
		List<String> operations = new ArrayList<>(steps.size());
		for (DamageStep step : steps) {
			String signature = DamageContributionCalculator.operationSignature(step);
			// A multiply step shows its ratio, for example 10→15 as "×1.5", with an input of 0
			// shown as ×0 to avoid dividing by zero. An add step shows its signed change. Any
			// other signature shows the resulting value after an arrow.
			if (signature.startsWith("multiply:"))
				operations.add("×" + number(step.before() == 0.0F ? 0.0F : step.after() / step.before()));
			else if (signature.startsWith("add:"))
				operations.add("Δ" + signed(step.after() - step.before()));
			else
				operations.add("→" + number(step.after()));
		}
		return String.join(" ", operations);
	}

	private static DamageStep last(List<DamageStep> steps) {
		// Requires a non-empty list; callers reach it only after the emptiness checks or on
		// grouped lists, which are never empty.
		return steps.get(steps.size() - 1);
	}

	private static boolean inside(double x, double y, int left, int right, int top, int bottom) {
		return x >= left && x < right && y >= top && y < bottom;
	}

	private static String number(float value) {
		// Root locale keeps the decimal point a period; trailing zeros and then a bare point are
		// stripped, so 2.5000 becomes "2.5" and 3.0000 becomes "3".
		String text = String.format(Locale.ROOT, "%.4f", value);
		return text.replaceAll("0+$", "").replaceAll("\\.$", "");
	}

	private static String signed(float value) {
		// Zero also gets "+"; negative values keep their own minus sign.
		return (value >= 0.0F ? "+" : "") + number(value);
	}

	private static String stageName(DamageStage stage) {
		return DamageStatsText.stage(stage).getString();
	}

	private enum RowStatus {
		/**
		 * Missing and added rows share priority 0, so they are listed first and interleaved by
		 * difference magnitude.
		 */
		MISSING(0), ADDED(0), OPERATION_CHANGED(1), CONTEXT_CHANGED(2);

		private final int priority;

		RowStatus(int priority) {
			this.priority = priority;
		}
	}

	record ComparisonRow(List<DamageStep> first, List<DamageStep> second, RowStatus status) {
		DamageStep representative() {
			// Prefers the second trace's first step, falling back to the first trace's when the
			// group is missing from the second.
			return this.second.isEmpty() ? this.first.get(0) : this.second.get(0);
		}
	}

	/**
	 * Record equality over these four fields is what makes steps land in the same group and pairs
	 * groups across the two traces.
	 */
	private record StepKey(DamageStage stage, String modId, String kind, String id) {
		static StepKey of(DamageStep step) {
			return new StepKey(step.stage(), step.source().modId(), step.source().kind(), step.source().id());
		}
	}
}
