// Stand-in for Minecraft 1.20.1's GuiGraphics: instead of drawing, records each string, fill, item,
// texture and tooltip with its position and colour; what lies wholly outside the scissor is not drawn.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;

public class GuiGraphics {
    private final List<Drawn> drawn = new ArrayList<>();
    private int[] scissor;

    public record Drawn(String kind, String text, int x, int y, int color) {
    }

    public List<Drawn> drawn() {
        return drawn;
    }

    private void record(String kind, String text, int x, int y, int right, int bottom, int color) {
        // A box that only crosses the scissor edge is recorded at its full position, where
        // Minecraft would clip the pixels outside.
        if (scissor == null || right > scissor[0] && x < scissor[2] && bottom > scissor[1] && y < scissor[3]) {
            drawn.add(new Drawn(kind, text, x, y, color));
        }
    }

    /** drawString */
    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        record("string", text, x, y, x + font.m_92895_(text), y + font.lineHeight, color);
        return x + font.m_92895_(text);
    }

    /** drawString */
    public int m_280649_(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        return m_280056_(font, text.text(), x, y, color, shadow);
    }

    /** drawCenteredString */
    public void m_280137_(Font font, String text, int centerX, int y, int color) {
        m_280056_(font, text, centerX - font.m_92895_(text) / 2, y, color, true);
    }

    /** drawCenteredString */
    public void m_280653_(Font font, Component text, int centerX, int y, int color) {
        m_280137_(font, text.getString(), centerX, y, color);
    }

    /** fill */
    public void m_280509_(int left, int top, int right, int bottom, int color) {
        record("fill", (right - left) + "x" + (bottom - top), left, top, right, bottom, color);
    }

    /** renderItem */
    public void m_280480_(ItemStack stack, int x, int y) {
        record("item", BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()).toString(), x, y, x + 16, y + 16, 0xFFFFFF);
    }

    /** blit of a texture region */
    public void m_280218_(ResourceLocation texture, int x, int y, int u, int v, int width, int height) {
        record("texture", texture + "@" + u + "," + v, x, y, x + width, y + height, 0xFFFFFF);
    }

    /** blit of a sprite */
    public void m_280159_(int x, int y, int z, int width, int height, TextureAtlasSprite sprite) {
        record("texture", sprite.name().toString(), x, y, x + width, y + height, 0xFFFFFF);
    }

    /** renderTooltip of an item: its name and enchantments. */
    public void m_280153_(Font font, ItemStack stack, int x, int y) {
        List<Component> lines = new ArrayList<>(List.of(stack.m_41786_()));
        EnchantmentHelper.m_44831_(stack).forEach((enchantment, level) -> lines.add(enchantment.m_44700_(level)));
        m_280666_(font, lines, x, y);
    }

    /** renderComponentTooltip */
    public void m_280666_(Font font, List<Component> lines, int x, int y) {
        // Recorded at the mouse plus 12 across and minus 12 down, as Minecraft places tooltips,
        // but without Minecraft's shift back inside the screen edges.
        drawn.add(new Drawn("tooltip", lines.stream().map(Component::getString).collect(Collectors.joining(" / ")),
                x + 12, y - 12, 0xFFFFFF));
    }

    /** enableScissor */
    public void m_280588_(int left, int top, int right, int bottom) {
        scissor = new int[] {left, top, right, bottom};
    }

    /** disableScissor */
    public void m_280618_() {
        scissor = null;
    }
}
