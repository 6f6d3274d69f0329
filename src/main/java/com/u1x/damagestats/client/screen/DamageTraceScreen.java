/*
 * Shows one DamageTrace as a scrollable list of step rows that can be re-sorted, merged into
 * groups, split by the direction of their damage change, expanded and annotated. The constructor
 * and every sort or split change run rebuildGroups, which numbers the trace steps by their
 * original position, sorts them by the current SortMode and merges them into StepGroups, with
 * optional section headers. The resulting groups list is the single source for drawing, click hit
 * testing, row heights and scroll limits. Expanded state is held by group identity, so each
 * rebuild also clears it, the scroll position and any open context menu.
 */
package com.u1x.damagestats.client.screen;

import com.u1x.damagestats.DamageStatsText;
import com.u1x.damagestats.client.ClientAnnotationStore;
import com.u1x.damagestats.trace.AttributionConfidence;
import com.u1x.damagestats.trace.ContributionSource;
import com.u1x.damagestats.trace.DamageContributionCalculator;
import com.u1x.damagestats.trace.DamageStage;
import com.u1x.damagestats.trace.DamageStep;
import com.u1x.damagestats.trace.DamageTrace;
import com.u1x.damagestats.trace.EffectPreview;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraftforge.fml.ModList;

public final class DamageTraceScreen extends Screen {
    /**
     * Pixel height of a collapsed row: the text line at y+5 plus the 18-pixel icon drawn at y+17,
     * which ends at y+35 and matches the icon hit boxes in renderGroup.
     */
    private static final int COMPACT_HEIGHT = 35;
    /**
     * Extra height per member when a group is expanded, so a three-member expanded group is 35 + 3
     * * 27 = 116 pixels tall.
     */
    private static final int DETAIL_HEIGHT = 27;
    /**
     * Height of the header rows that splitGroups inserts; headers never expand.
     */
    private static final int SECTION_HEIGHT = 20;
    /**
     * Sheet that the armor-stage glyph is cut from, a 9x9 region at (34, 9).
     */
    private static final ResourceLocation GUI_ICONS =
            ResourceLocation.fromNamespaceAndPath("minecraft", "textures/gui/icons.png");

    private final DamageTrace trace;
    /**
     * StepGroup does not override equals, so contains and remove match by identity; groups made by
     * a rebuild never match old entries, which is why every rebuild clears this list.
     */
    private final List<StepGroup> expandedGroups = new ArrayList<>();
    private SortMode sortMode = SortMode.ACTUAL_ORDER;
    /**
     * Holds an unmodifiable list after each rebuild; the constructor fills it before any button
     * exists.
     */
    private List<StepGroup> groups = List.of();
    /**
     * Pixels of content scrolled above contentTop, kept within 0..maxScroll by the wheel handler,
     * dragging and clampScroll.
     */
    private double scrollAmount;
    /**
     * True only between a left press on the scrollbar strip and the left release; it drives drag
     * updates and the brighter thumb color.
     */
    private boolean draggingScrollbar;
    /**
     * Distance from the thumb top to the cursor at press time, so that dragging keeps the thumb at
     * the same spot under the cursor.
     */
    private double scrollbarGrabOffset;
    /**
     * Stays null until m_7856_ creates the buttons; updateButtons uses that null to skip work when
     * called from the constructor.
     */
    private Button actualButton;
    private Button instantButton;
    private Button removalButton;
    private Button modButton;
    private Button splitButton;
    private boolean splitIncreaseDecrease;
    /**
     * A non-null value means the context menu is open for this group; contextX and contextY are
     * the menu's top-left corner.
     */
    private StepGroup contextGroup;
    private int contextX;
    private int contextY;
    /**
     * Cleared at the start of each draw and set by renderGroup when the cursor is over an effect
     * icon, then read after clipping ends to draw its tooltip.
     */
    private EffectPreview hoveredEffect;

    public DamageTraceScreen(DamageTrace trace) {
        super(DamageStatsText.text("screen.trace.title"));
        this.trace = trace;
        // Groups are built right away so drawing and hit testing have rows even before the buttons
        // exist.
        rebuildGroups();
    }

    @Override
    protected void m_7856_() {
        // Button width is (f_96543_ - 34) / 5 clamped to 54..90, and the total adds four 4-pixel
        // gaps; for f_96543_ = 400 that is 73 per button, 381 in total, starting at x = 9.
        int buttonWidth = Math.min(90, Math.max(54, (f_96543_ - 34) / 5));
        int totalWidth = buttonWidth * 5 + 16;
        int startX = (f_96543_ - totalWidth) / 2;
        this.actualButton = m_142416_(button(
                "button.sort.actual", "tooltip.sort.actual", startX, buttonWidth, SortMode.ACTUAL_ORDER));
        this.instantButton = m_142416_(button(
                "button.sort.instant", "tooltip.sort.instant", startX + buttonWidth + 4, buttonWidth, SortMode.INSTANT_DELTA));
        this.removalButton = m_142416_(button(
                "button.sort.removal", "tooltip.sort.removal", startX + (buttonWidth + 4) * 2, buttonWidth, SortMode.REMOVAL_LOSS));
        this.modButton = m_142416_(button(
                "button.sort.mod", "tooltip.sort.mod", startX + (buttonWidth + 4) * 3, buttonWidth, SortMode.MOD_GROUP));
        // The fifth button toggles splitting instead of choosing a sort mode, so it is built
        // inline; updateButtons swaps its label between split and merge.
        this.splitButton = m_142416_(Button.m_253074_(DamageStatsText.text("button.split"), ignored -> toggleSplit())
                .m_257505_(Tooltip.m_257550_(DamageStatsText.text("tooltip.split")))
                .m_252987_(startX + (buttonWidth + 4) * 4, 40, buttonWidth, 20)
                .m_253136_());
        // Recreated buttons start out enabled, so their enabled state is synced to the current
        // sort mode here.
        updateButtons();
    }

    /**
     * Builds one sort button at y 40 with height 20; a click calls setSortMode with the given
     * mode.
     */
    private Button button(String labelKey, String tooltipKey, int x, int width, SortMode mode) {
        return Button.m_253074_(DamageStatsText.text(labelKey), ignored -> setSortMode(mode))
                .m_257505_(Tooltip.m_257550_(DamageStatsText.text(tooltipKey)))
                .m_252987_(x, 40, width, 20)
                .m_253136_();
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        graphics.m_280653_(f_96547_, f_96539_, f_96543_ / 2, 8, 0xFFFFFF);
        // The header line shows the trace sequence number, weapon, target and a summary of
        // calculated damage against the actual health lost.
        graphics.m_280137_(f_96547_,
                "#" + trace.sequence() + "  " + DamageStatsText.resolve(trace.weapon().displayName()) + " → " + trace.targetName()
                        + DamageStatsText.string("screen.trace.summary", number(trace.calculatedDamage()), number(trace.actualHealthLoss())),
                f_96543_ / 2, 23, 0xFFD35A);
        int left = contentLeft();
        int right = contentRight();
        int top = contentTop();
        int bottom = contentBottom();
        // The content can shrink between frames, for example after a collapse or a smaller window,
        // so the scroll is clamped before row positions are derived from it.
        clampScroll();
        graphics.m_280588_(left, top, right, bottom);
        // Rows start scrollAmount pixels above the top of the clipped area, so rows scrolled past
        // the top are laid out but cut off.
        int y = top - (int) scrollAmount;
        // Starts empty, and the last drawn row that reports an item under the cursor wins.
        ItemStack hoveredItem = ItemStack.f_41583_;
        hoveredEffect = null;
        // Rows that are partly scrolled out are still drawn inside the clip, so hover is ignored
        // outside the visible band to stop hidden icons from showing tooltips.
        boolean mouseInView = mouseY >= top && mouseY < bottom;
        for (StepGroup group : groups) {
            int rowHeight = rowHeight(group);
            // Only rows that overlap the viewport are drawn, but y advances for every row so
            // positions stay the same as the row walk in the click handler.
            if (y + rowHeight >= top && y <= bottom) {
                if (group.section) {
                    // Section headers have no hover state, no icons and no detail rows.
                    graphics.m_280509_(left, y, right - 9, y + SECTION_HEIGHT - 2, 0xB0202020);
                    graphics.m_280056_(f_96547_, group.sectionTitle, left + 7, y + 6, group.sectionColor, false);
                    y += rowHeight;
                    continue;
                }
                // The rightmost 9 pixels of the content area are kept for the scrollbar, so rows
                // and their hover test stop at right - 9.
                boolean hovered = mouseInView && inside(mouseX, mouseY, left, right - 9, y, y + rowHeight - 2);
                graphics.m_280509_(left, y, right - 9, y + rowHeight - 2,
                        hovered ? 0xB0343434 : 0xA0181818);
                ItemStack candidate = renderGroup(graphics, group, left, right - 9, y, mouseX, mouseY);
                if (mouseInView && !candidate.m_41619_()) hoveredItem = candidate;
            }
            y += rowHeight;
        }
        // Clipping ends before the scrollbar, widgets and tooltips are drawn, so those are not cut
        // to the list area.
        graphics.m_280618_();
        renderScrollbar(graphics, right, top, bottom);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        // An item tooltip takes precedence over an effect tooltip when both were found this frame.
        if (!hoveredItem.m_41619_()) {
            graphics.m_280153_(f_96547_, hoveredItem, mouseX, mouseY);
        } else if (mouseInView && hoveredEffect != null) {
            renderEffectTooltip(graphics, hoveredEffect, mouseX, mouseY);
        }
        // The context menu is drawn last so it sits above rows, buttons and tooltips.
        renderContextMenu(graphics, mouseX, mouseY);
    }

    /**
     * Draws the summary line, the source line with its icon and, when expanded, one detail band
     * per member. The first member stands for the whole group: a group with more than one member
     * only forms from equal GroupKeys, so its members share stage, source, confidence and
     * operation signature. Returns the item stack under the cursor, or the empty stack, and may
     * set hoveredEffect as a side effect.
     */
    private ItemStack renderGroup(GuiGraphics graphics, StepGroup group, int left, int right, int y, int mouseX, int mouseY) {
        IndexedStep representative = group.members.get(0);
        DamageStep step = representative.step;
        int color = confidenceColor(step.confidence());
        // Multi-member groups get a count prefix such as "3× ".
        String count = group.members.size() > 1 ? group.members.size() + "× " : "";
        // A score is shown only in the two contribution sort modes; the removal score is computed
        // for all members together.
        String score = switch (sortMode) {
            case INSTANT_DELTA ->
                    DamageStatsText.string("screen.trace.score.instant", number(DamageContributionCalculator.instantMagnitude(step)));
            case REMOVAL_LOSS ->
                    DamageStatsText.string("screen.trace.score.removal", signed(removalLoss(group)));
            default -> "";
        };
        // Both branches print the first member's 1-based index, and multi-member groups add an
        // ellipsis, so originalIndex 4 shows as "#5… ".
        String index = group.members.size() > 1 ? "#" + (group.members.get(0).originalIndex + 1) + "… " : "#" + (representative.originalIndex + 1) + " ";
        String first = index + count + stageName(step.stage()) + "  "
                + compactTransformation(group) + score
                + "  [" + confidenceName(step.confidence()) + "]";
        graphics.m_280056_(f_96547_, shorten(first, right - left - 10), left + 5, y + 5, color, false);
        ContributionSource source = step.source();
        ItemStack annotation = ClientAnnotationStore.icon(step);
        // A manual annotation icon from ClientAnnotationStore replaces the source's own item.
        ItemStack item = annotation.m_41619_() ? source.itemStack() : annotation;
        int textX = left + 5;
        ItemStack hoveredItem = ItemStack.f_41583_;
        // Icon priority is item stack, then effect preview, then the armor glyph for the ARMOR
        // stage; textX moves right by 22, plus 20 for a secondary item, or by 14 for the smaller
        // glyph.
        if (!item.m_41619_()) {
            graphics.m_280480_(item, left + 5, y + 17);
            textX += 22;
            if (inside(mouseX, mouseY, left + 5, left + 23, y + 17, y + 35)) hoveredItem = item;
            ItemStack secondary = source.secondaryItemStack();
            // The secondary item is shown only when no annotation replaced the primary item.
            if (annotation.m_41619_() && !secondary.m_41619_()) {
                graphics.m_280480_(secondary, left + 25, y + 17);
                textX += 20;
                if (inside(mouseX, mouseY, left + 25, left + 43, y + 17, y + 35)) hoveredItem = secondary;
            }
        } else if (source.effectPreview() != null) {
            renderEffectIcon(graphics, source.effectPreview(), left + 5, y + 17);
            textX += 22;
            // The effect hit box is the same 18x18 square the icon occupies.
            if (inside(mouseX, mouseY, left + 5, left + 23, y + 17, y + 35)) {
                hoveredEffect = source.effectPreview();
            }
        } else if (step.stage() == DamageStage.ARMOR) {
            graphics.m_280218_(GUI_ICONS, left + 5, y + 20, 34, 9, 9, 9);
            textX += 14;
        }
        String collapsedMarker = isExpanded(group) ? "▼ " : "▶ ";
        String manual = annotation.m_41619_() ? "" : DamageStatsText.string("label.manual_annotation") + " ";
        String sourceLine = collapsedMarker + manual + DamageStatsText.resolve(source.displayName()) + "  ·  " + modName(source.modId());
        graphics.m_280056_(f_96547_, shorten(sourceLine, right - textX - 5), textX, y + 20, 0xE0E0E0, false);
        // Detail bands start below the compact part and are 27 pixels each, matching rowHeight.
        if (isExpanded(group)) {
            int detailY = y + COMPACT_HEIGHT;
            for (IndexedStep member : group.members) {
                DamageStep detail = member.step;
                graphics.m_280509_(left + 4, detailY, right - 4,
                        detailY + DETAIL_HEIGHT - 1, 0x70242424);
                String classLine = "#" + (member.originalIndex + 1) + "  " +
                        DamageStatsText.string("label.source_class", classHint(detail));
                graphics.m_280056_(f_96547_, shorten(classLine, right - left - 14), left + 7, detailY + 3,
                        detail.confidence() == AttributionConfidence.EXACT ? 0xA8A8A8 : 0xFFD35A, false);
                // A null or blank note falls back to the no-note label.
                String note = detail.note() == null || detail.note().isBlank()
                        ? DamageStatsText.string("label.no_note")
                        : DamageStatsText.resolve(detail.note());
                graphics.m_280056_(f_96547_, shorten(DamageStatsText.string("label.note", note),
                        right - left - 14), left + 7, detailY + 15, 0x8F8F8F, false);
                detailY += DETAIL_HEIGHT;
            }
        }
        return hoveredItem;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (contextGroup != null && button == 0) {
            int option = contextOption(mouseX, mouseY);
            StepGroup selected = contextGroup;
            contextGroup = null;
            if (option == 0) {
                // The detail screen gets the steps of every member, while annotating and clearing
                // act only on the first member's step.
                f_96541_.m_91152_(new DamageStepDetailScreen(this, selected.members.stream().map(IndexedStep::step).toList()));
                return true;
            }
            if (option == 1) {
                f_96541_.m_91152_(new ItemAnnotationScreen(this, selected.members.get(0).step));
                return true;
            }
            if (option == 2) {
                ClientAnnotationStore.clear(selected.members.get(0).step);
                return true;
            }
        }
        if (super.m_6375_(mouseX, mouseY, button)) return true;
        // Only the left and right buttons are handled past this point.
        if (button != 0 && button != 1) return false;
        int right = contentRight();
        int top = contentTop();
        int bottom = contentBottom();
        // The strip is active only while there is something to scroll.
        if (mouseX >= right - 9 && mouseX < right && mouseY >= top && mouseY < bottom && maxScroll() > 0) {
            int thumbTop = scrollbarThumbTop(top, bottom);
            int thumbHeight = scrollbarThumbHeight(top, bottom);
            // A right press on the strip jumps the scroll position but does not start a drag.
            draggingScrollbar = button == 0;
            // A press on the thumb keeps the cursor's offset within it; a press elsewhere on the
            // track centers the thumb on the cursor.
            scrollbarGrabOffset = mouseY >= thumbTop && mouseY < thumbTop + thumbHeight
                    ? mouseY - thumbTop : thumbHeight / 2.0;
            updateScrollFromMouse(mouseY);
            return true;
        }
        if (!inside(mouseX, mouseY, contentLeft(), right - 9, top, bottom)) return false;
        // Converts the cursor to a position in unscrolled content and walks rows with the same
        // heights the draw loop uses, so a click lands on the row drawn under it.
        double contentY = mouseY - top + scrollAmount;
        int cursor = 0;
        for (StepGroup group : groups) {
            int rowHeight = rowHeight(group);
            if (contentY >= cursor && contentY < cursor + rowHeight) {
                // Clicks on section headers are not handled.
                if (group.section) return false;
                if (button == 1) {
                    contextGroup = group;
                    // The menu is 128 by 60 pixels and is kept at least 4 pixels from the edges;
                    // Math.max(4, ...) keeps the upper bound valid when the window is smaller than
                    // the menu.
                    contextX = Mth.m_14045_((int) mouseX, 4, Math.max(4, f_96543_ - 132));
                    // The menu's top lines up with the top of the clicked row on screen.
                    int rowTop = top + cursor - (int) scrollAmount;
                    contextY = Mth.m_14045_(rowTop, 4, Math.max(4, f_96544_ - 64));
                    return true;
                }
                if (isExpanded(group)) expandedGroups.remove(group);
                else expandedGroups.add(group);
                // Collapsing lowers the content height, so the scroll is clamped right away.
                clampScroll();
                return true;
            }
            cursor += rowHeight;
        }
        return false;
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Drag updates apply only while a left press on the strip started a drag.
        if (draggingScrollbar && button == 0) {
            updateScrollFromMouse(mouseY);
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        // Releasing the left button ends a scrollbar drag and consumes the event.
        if (button == 0 && draggingScrollbar) {
            draggingScrollbar = false;
            return true;
        }
        return super.m_6348_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Each wheel unit scrolls 24 pixels and a positive delta scrolls up; delta 1 at scroll 30
        // gives 6, clamped to the range 0..maxScroll.
        scrollAmount = Mth.m_14008_(scrollAmount - delta * 24.0, 0, maxScroll());
        return true;
    }

    /**
     * A rebuild creates new group objects, so expanded state, scroll and the open menu are reset
     * along with the mode.
     */
    private void setSortMode(SortMode mode) {
        contextGroup = null;
        sortMode = mode;
        expandedGroups.clear();
        scrollAmount = 0.0;
        rebuildGroups();
        updateButtons();
    }

    /**
     * Same reset as setSortMode, because splitting also rebuilds every group.
     */
    private void toggleSplit() {
        contextGroup = null;
        splitIncreaseDecrease = !splitIncreaseDecrease;
        expandedGroups.clear();
        scrollAmount = 0.0;
        rebuildGroups();
        updateButtons();
    }

    /**
     * Each step is paired with its position in trace.steps before sorting so the original number
     * survives reordering. Both contribution modes sort by descending score and break ties by
     * original index, and MOD_GROUP sorts ascending by mod display name, then source name, then
     * index, so equal scores keep a fixed order.
     */
    private void rebuildGroups() {
        List<IndexedStep> sorted = new ArrayList<>(trace.steps().size());
        for (int i = 0; i < trace.steps().size(); i++) sorted.add(new IndexedStep(i, trace.steps().get(i)));
        switch (sortMode) {
            case INSTANT_DELTA -> sorted.sort(Comparator
                    .comparingDouble((IndexedStep value) -> DamageContributionCalculator.instantMagnitude(value.step))
                    .reversed().thenComparingInt(IndexedStep::originalIndex));
            case REMOVAL_LOSS -> sorted.sort(Comparator
                    .comparingDouble((IndexedStep value) -> DamageContributionCalculator.removalLoss(trace, value.originalIndex))
                    .reversed().thenComparingInt(IndexedStep::originalIndex));
            case MOD_GROUP -> sorted.sort(Comparator
                    .comparing((IndexedStep value) -> modName(value.step.source().modId()))
                    .thenComparing(value -> DamageStatsText.resolve(value.step.source().displayName()))
                    .thenComparingInt(IndexedStep::originalIndex));
            case ACTUAL_ORDER -> {}
        }
        // Actual order merges only adjacent equal keys, keeping the pipeline sequence; the other
        // modes merge across the whole sorted list.
        List<StepGroup> base = sortMode == SortMode.ACTUAL_ORDER ? groupConsecutive(sorted) : groupGlobally(sorted);
        groups = splitIncreaseDecrease ? splitGroups(base) : base;
    }

    /**
     * Sorts groups into increase, reduction and neutral lists by the summed change of their
     * members, then puts a header before each list that is not empty. Changes within 0.0001 of
     * zero count as neutral, so two members of +0.00004 each (sum 0.00008) land under neutral.
     * Capacity allows for up to three headers.
     */
    private List<StepGroup> splitGroups(List<StepGroup> base) {
        List<StepGroup> increases = new ArrayList<>();
        List<StepGroup> reductions = new ArrayList<>();
        List<StepGroup> neutral = new ArrayList<>();
        for (StepGroup group : base) {
            float change = group.members.stream().map(IndexedStep::step)
                    .map(DamageTraceScreen::directionalChange).reduce(0F, Float::sum);
            if (change > 0.0001F) increases.add(group);
            else if (change < -0.0001F) reductions.add(group);
            else neutral.add(group);
        }
        List<StepGroup> result = new ArrayList<>(base.size() + 3);
        appendSection(result, DamageStatsText.string("section.increase"), 0x7FE07F, increases);
        appendSection(result, DamageStatsText.string("section.reduction"), 0xFF8A8A, reductions);
        appendSection(result, DamageStatsText.string("section.neutral"), 0xB8B8B8, neutral);
        return List.copyOf(result);
    }

    /**
     * These stages add nothing to the direction sum, so a group made only of them is neutral.
     */
    private static float directionalChange(DamageStep step) {
        return switch (step.stage()) {
            case LIVING_ATTACK, ACTUAL_HEALTH_LOSS, PIPELINE_TERMINATED -> 0F;
            default -> step.after() - step.before();
        };
    }

    private static void appendSection(List<StepGroup> result, String title, int color, List<StepGroup> members) {
        // Empty lists get no header, so the split view never shows an empty section.
        if (members.isEmpty()) return;
        result.add(StepGroup.section(title, color));
        result.addAll(members);
    }

    /**
     * With groupable keys A A B A this yields [A×2], [B], [A]: only a run of adjacent equal keys
     * merges.
     */
    private List<StepGroup> groupConsecutive(List<IndexedStep> steps) {
        List<StepGroup> result = new ArrayList<>();
        for (IndexedStep indexed : steps) {
            GroupKey key = key(indexed);
            StepGroup last = result.isEmpty() ? null : result.get(result.size() - 1);
            if (last != null && last.key.equals(key) && key.groupable) last.members.add(indexed);
            else result.add(new StepGroup(key, new ArrayList<>(List.of(indexed))));
        }
        return List.copyOf(result);
    }

    /**
     * With groupable keys A A B A this yields [A×3], [B]; each group sits where its first member
     * appears in the sorted order, and non-groupable steps always stay single.
     */
    private List<StepGroup> groupGlobally(List<IndexedStep> steps) {
        Map<GroupKey, StepGroup> grouped = new LinkedHashMap<>();
        List<StepGroup> result = new ArrayList<>();
        for (IndexedStep indexed : steps) {
            GroupKey key = key(indexed);
            if (!key.groupable) result.add(new StepGroup(key, new ArrayList<>(List.of(indexed))));
            else {
                StepGroup group = grouped.get(key);
                if (group == null) {
                    group = new StepGroup(key, new ArrayList<>());
                    grouped.put(key, group);
                    result.add(group);
                }
                group.members.add(indexed);
            }
        }
        return List.copyOf(result);
    }

    /**
     * Only steps with UNKNOWN confidence can merge. Every other step gets its original index as
     * the unique field, so its key never equals another key. The note is part of the key only for
     * groupable steps, so unknown steps with different notes stay apart.
     */
    private GroupKey key(IndexedStep indexed) {
        DamageStep step = indexed.step;
        boolean groupable = step.confidence() == AttributionConfidence.UNKNOWN;
        String unique = groupable ? "" : Integer.toString(indexed.originalIndex);
        return new GroupKey(step.stage(), step.source().modId(), step.source().kind(), step.source().id(),
                step.source().displayName(), step.confidence(),
                DamageContributionCalculator.operationSignature(step),
                groupable ? step.note() : "",
                groupable, unique);
    }

    /**
     * The calculator receives all member indices in one call instead of being called once per
     * step.
     */
    private float removalLoss(StepGroup group) {
        return DamageContributionCalculator.removalLoss(trace,
                group.members.stream().map(IndexedStep::originalIndex).toList());
    }

    /**
     * A single step shows its full transformation. A merged group shows one per-step figure taken
     * from its first member: the delta for signatures starting with "add:", otherwise the ratio
     * when before is non-zero, else the absolute result. For before 4 and after 6 that is "+2" or
     * "1.5".
     */
    private String compactTransformation(StepGroup group) {
        DamageStep step = group.members.get(0).step;
        if (group.members.size() == 1) return transformation(step);
        float delta = step.after() - step.before();
        if (DamageContributionCalculator.operationSignature(step).startsWith("add:"))
            return DamageStatsText.string("operation.each_add", signed(delta));
        if (Math.abs(step.before()) > 0.0001F) {
            return DamageStatsText.string("operation.each_multiply", number(step.after() / step.before()));
        }
        return DamageStatsText.string("operation.each_set", number(step.after()));
    }

    /**
     * Nothing is drawn when nothing can scroll; the track is 5 pixels wide and the thumb 7,
     * centered on it.
     */
    private void renderScrollbar(GuiGraphics graphics, int right, int top, int bottom) {
        if (maxScroll() <= 0) return;
        graphics.m_280509_(right - 7, top, right - 2, bottom, 0x70404040);
        int thumbTop = scrollbarThumbTop(top, bottom);
        int thumbHeight = scrollbarThumbHeight(top, bottom);
        graphics.m_280509_(right - 8, thumbTop, right - 1, thumbTop + thumbHeight,
                draggingScrollbar ? 0xFFE0E0E0 : 0xFFC0C0C0);
    }

    /**
     * Maps the thumb's top position on its track to 0..maxScroll. For a 200-pixel viewport and a
     * 50-pixel thumb the track is 150, so a thumb top 75 pixels down gives half of maxScroll; the
     * floor of 1.0 prevents division by zero when the thumb fills the viewport.
     */
    private void updateScrollFromMouse(double mouseY) {
        int top = contentTop();
        int bottom = contentBottom();
        int thumbHeight = scrollbarThumbHeight(top, bottom);
        double track = Math.max(1.0, bottom - top - thumbHeight);
        double position = Mth.m_14008_(mouseY - top - scrollbarGrabOffset, 0.0, track);
        scrollAmount = position / track * maxScroll();
    }

    /**
     * Inverse of updateScrollFromMouse, placing the thumb in proportion to scrollAmount /
     * maxScroll, with the same floor of 1.0 against division by zero.
     */
    private int scrollbarThumbTop(int top, int bottom) {
        int thumbHeight = scrollbarThumbHeight(top, bottom);
        return top + (int) ((bottom - top - thumbHeight) * (scrollAmount / Math.max(1.0, maxScroll())));
    }

    /**
     * Thumb height is viewport² / max(viewport, content) with a minimum of 20; a 200-pixel
     * viewport over 800 pixels of content gives 50, and content shorter than the viewport gives
     * the full viewport.
     */
    private int scrollbarThumbHeight(int top, int bottom) {
        int viewport = bottom - top;
        return Math.max(20, (int) ((double) viewport * viewport / Math.max(viewport, contentHeight())));
    }

    private int rowHeight(StepGroup group) {
        if (group.section) return SECTION_HEIGHT;
        return COMPACT_HEIGHT + (isExpanded(group) ? group.members.size() * DETAIL_HEIGHT : 0);
    }

    /**
     * Recomputed from all rows on every call, so it always reflects the current expansion state.
     */
    private int contentHeight() {
        int height = 0;
        for (StepGroup group : groups) height += rowHeight(group);
        return height;
    }

    private double maxScroll() {
        // Zero when all content fits, which also hides the scrollbar and disables dragging.
        return Math.max(0, contentHeight() - (contentBottom() - contentTop()));
    }

    private void clampScroll() {
        scrollAmount = Mth.m_14008_(scrollAmount, 0, maxScroll());
    }

    private boolean isExpanded(StepGroup group) {
        return expandedGroups.contains(group);
    }

    /**
     * Sets f_93623_ to false on the button of the current sort mode and to true on the rest, and
     * relabels the split button; does nothing until the buttons exist.
     */
    private void updateButtons() {
        if (actualButton == null) return;
        actualButton.f_93623_ = sortMode != SortMode.ACTUAL_ORDER;
        instantButton.f_93623_ = sortMode != SortMode.INSTANT_DELTA;
        removalButton.f_93623_ = sortMode != SortMode.REMOVAL_LOSS;
        modButton.f_93623_ = sortMode != SortMode.MOD_GROUP;
        splitButton.m_93666_(DamageStatsText.text(splitIncreaseDecrease ? "button.merge" : "button.split"));
    }

    /**
     * The content area is at most 620 pixels wide, centered, with 12-pixel side margins.
     */
    private int contentLeft() { return Math.max(12, f_96543_ / 2 - 310); }
    private int contentRight() { return Math.min(f_96543_ - 12, f_96543_ / 2 + 310); }
    /**
     * Starts below the button row, which spans y 40 to 60.
     */
    private int contentTop() { return 66; }
    private int contentBottom() { return f_96544_ - 18; }

    /**
     * Text that fits is returned unchanged; otherwise it is cut to leave room for "..." and then
     * suffixed with it, and a width narrower than "..." leaves only the ellipsis.
     */
    private String shorten(String text, int maxWidth) {
        return f_96547_.m_92895_(text) <= maxWidth ? text
                : f_96547_.m_92834_(text, Math.max(0, maxWidth - f_96547_.m_92895_("..."))) + "...";
    }

    /**
     * When before is about zero the ratio would be meaningless, so only the resulting value is
     * shown.
     */
    private static String transformation(DamageStep step) {
        float before = step.before();
        float after = step.after();
        float delta = after - before;
        if (Math.abs(before) < 0.0001F) return number(after);
        return DamageStatsText.string("operation.transformation",
                number(before), number(after), number(after / before), signed(delta));
    }

    /**
     * Uses four decimals with Locale.ROOT so the separator is always '.', then trims trailing
     * zeros and a bare point: 1.5 gives "1.5" and 2.0 gives "2". NaN and infinities are printed as
     * Float.toString gives them.
     */
    private static String number(float value) {
        if (!Float.isFinite(value)) return Float.toString(value);
        String text = String.format(Locale.ROOT, "%.4f", value);
        return text.replaceAll("0+$", "").replaceAll("\\.$", "");
    }

    /**
     * Non-negative values get a leading "+", while negative values already carry "-" from number.
     */
    private static String signed(float value) {
        return (value >= 0 ? "+" : "") + number(value);
    }

    private static int confidenceColor(AttributionConfidence confidence) {
        return switch (confidence) {
            case EXACT -> 0x7FE07F;
            case INFERRED -> 0xFFD35A;
            case UNKNOWN -> 0xFF7777;
        };
    }

    /**
     * Three ids get fixed names; any other id is looked up in the Forge mod list for its display
     * name, and an id not found there is shown as is.
     */
    private static String modName(String modId) {
        if ("minecraft".equals(modId)) return "Minecraft";
        if ("forge".equals(modId)) return "Minecraft Forge";
        if ("unknown".equals(modId)) return DamageStatsText.string("label.unknown_mod");
        return ModList.get().getModContainerById(modId)
                .map(container -> container.getModInfo().getDisplayName())
                .orElse(modId);
    }

    /**
     * Checks in order: the class of the source item, a fixed hint for the attributeslib mod, the
     * source id for event listeners, and then a fixed name per stage. For the hurt and damage
     * event stages a source of kind event_priority gets a see-candidates label instead of the
     * event class.
     */
    private static String classHint(DamageStep step) {
        ItemStack item = step.source().itemStack();
        if (!item.m_41619_()) {
            return DamageStatsText.string("hint.item_class", item.m_41720_().getClass().getName());
        }
        if ("attributeslib".equals(step.source().modId())) {
            return step.stage() == DamageStage.VANILLA_OR_FORGE_CRITICAL
                    ? "dev.shadowsoffire.attributeslib.impl.AttributeEvents#vanillaCritDmg"
                    : DamageStatsText.string("hint.algorithm_inference",
                    "dev.shadowsoffire.attributeslib.impl.AttributeEvents#apothCriticalStrike");
        }
        if (step.source().kind().equals("event_listener")) return step.source().id();
        return switch (step.stage()) {
            case LIVING_ATTACK -> "net.minecraftforge.event.entity.living.LivingAttackEvent";
            case LIVING_HURT_EVENT -> step.source().kind().equals("event_priority")
                    ? DamageStatsText.string("hint.see_candidates")
                    : "net.minecraftforge.event.entity.living.LivingHurtEvent";
            case ARMOR -> "net.minecraft.world.entity.LivingEntity#getDamageAfterArmorAbsorb";
            case MAGIC -> "net.minecraft.world.entity.LivingEntity#getDamageAfterMagicAbsorb";
            case ABSORPTION -> "net.minecraft.world.entity.LivingEntity#actuallyHurt";
            case LIVING_DAMAGE_EVENT -> step.source().kind().equals("event_priority")
                    ? DamageStatsText.string("hint.see_candidates")
                    : "net.minecraftforge.event.entity.living.LivingDamageEvent";
            case ACTUAL_HEALTH_LOSS, CANCELED_OR_BLOCKED ->
                    "net.minecraft.world.entity.LivingEntity#actuallyHurt";
            case PIPELINE_TERMINATED -> DamageStatsText.string("hint.custom_pipeline");
            case ATTACK_ATTRIBUTE -> "net.minecraft.world.entity.ai.attributes.AttributeInstance";
            case ATTACK_COOLDOWN, VANILLA_OR_FORGE_CRITICAL,
                 ENCHANTMENT_BONUS, ATTACK_CONSTRUCTION_RESIDUAL ->
                    "net.minecraft.world.entity.player.Player#attack";
        };
    }

    private static String stageName(DamageStage stage) {
        return DamageStatsText.stage(stage).getString();
    }

    private static String confidenceName(AttributionConfidence confidence) {
        return DamageStatsText.confidence(confidence).getString();
    }

    /**
     * Edges are half-open: left and top are inside, right and bottom are not.
     */
    private static boolean inside(double x, double y, int left, int right, int top, int bottom) {
        return x >= left && x < right && y >= top && y < bottom;
    }

    /**
     * Draws three 128-pixel options in 20-pixel slots, each filled 19 pixels tall so a line
     * separates them; the clear option is greyed when the first member's step has no annotation.
     */
    private void renderContextMenu(GuiGraphics graphics, int mouseX, int mouseY) {
        if (contextGroup == null) return;
        String[] options = {
                DamageStatsText.string("context.details"),
                DamageStatsText.string("context.annotate"),
                DamageStatsText.string("context.clear_annotation")
        };
        for (int i = 0; i < options.length; i++) {
            int top = contextY + i * 20;
            boolean hovered = inside(mouseX, mouseY, contextX, contextX + 128, top, top + 20);
            graphics.m_280509_(contextX, top, contextX + 128, top + 19,
                    hovered ? 0xF0606060 : 0xF0202020);
            graphics.m_280056_(f_96547_, options[i], contextX + 5, top + 6,
                    i == 2 && !ClientAnnotationStore.has(contextGroup.members.get(0).step)
                            ? 0x777777 : 0xFFFFFF, false);
        }
    }

    /**
     * Returns the slot 0 to 2 under the cursor, or -1 outside the menu; 60 is three slots of 20,
     * so mouseY = contextY + 45 gives 2. The clear option reports -1 when there is nothing to
     * clear, so the click only closes the menu.
     */
    private int contextOption(double mouseX, double mouseY) {
        if (mouseX < contextX || mouseX >= contextX + 128
                || mouseY < contextY || mouseY >= contextY + 60) return -1;
        int option = ((int) mouseY - contextY) / 20;
        if (option == 2 && !ClientAnnotationStore.has(contextGroup.members.get(0).step)) return -1;
        return option;
    }

    /**
     * An effect id that does not parse or is not in the registry draws nothing, and the icon slot
     * stays blank.
     */
    private void renderEffectIcon(GuiGraphics graphics, EffectPreview preview, int x, int y) {
        ResourceLocation id = ResourceLocation.m_135820_(preview.effectId());
        if (id == null || !BuiltInRegistries.f_256974_.m_7804_(id)) return;
        MobEffect effect = BuiltInRegistries.f_256974_.m_7745_(id);
        graphics.m_280159_(x, y, 0, 18, 18,
                Minecraft.m_91087_().m_91306_().m_118732_(effect));
    }

    /**
     * Builds a temporary effect instance from the preview's duration and amplifier so PotionUtils
     * can produce the usual effect lines, then appends the raw effect id in dark grey; an unknown
     * id shows no tooltip.
     */
    private void renderEffectTooltip(GuiGraphics graphics, EffectPreview preview, int mouseX, int mouseY) {
        ResourceLocation id = ResourceLocation.m_135820_(preview.effectId());
        if (id == null || !BuiltInRegistries.f_256974_.m_7804_(id)) return;
        MobEffect effect = BuiltInRegistries.f_256974_.m_7745_(id);
        MobEffectInstance instance =
                new MobEffectInstance(effect, preview.duration(), preview.amplifier());
        List<Component> tooltip = new ArrayList<>();
        PotionUtils.m_257410_(List.of(instance), tooltip, 1.0F);
        tooltip.add(DamageStatsText.text("tooltip.effect_id", preview.effectId())
                .m_130940_(ChatFormatting.DARK_GRAY));
        graphics.m_280666_(f_96547_, tooltip, mouseX, mouseY);
    }

    private enum SortMode { ACTUAL_ORDER, INSTANT_DELTA, REMOVAL_LOSS, MOD_GROUP }
    /**
     * Keeps each step's position in trace.steps so sorting and grouping can still show and use the
     * original index.
     */
    private record IndexedStep(int originalIndex, DamageStep step) {}

    /**
     * Either a group of steps sharing one key or a section header; headers have a null key and an
     * empty members list. The list of a real group is mutable and is filled while grouping runs.
     */
    private static final class StepGroup {
        private final GroupKey key;
        private final List<IndexedStep> members;
        private final boolean section;
        private final String sectionTitle;
        private final int sectionColor;

        private StepGroup(GroupKey key, List<IndexedStep> members) {
            this(key, members, false, "", 0xFFFFFF);
        }

        private StepGroup(GroupKey key, List<IndexedStep> members, boolean section,
                          String sectionTitle, int sectionColor) {
            this.key = key;
            this.members = members;
            this.section = section;
            this.sectionTitle = sectionTitle;
            this.sectionColor = sectionColor;
        }

        private static StepGroup section(String title, int color) {
            return new StepGroup(null, List.of(), true, title, color);
        }
    }

    /**
     * Record equality over every field decides which steps merge; the unique field is empty for
     * groupable steps and holds the original index otherwise.
     */
    private record GroupKey(DamageStage stage, String modId, String kind, String id,
                            String displayName, AttributionConfidence confidence,
                            String operation, String evidence, boolean groupable, String unique) {}
}
