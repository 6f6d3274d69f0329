package com.u1x.damagestats;

import com.u1x.damagestats.trace.AttributionConfidence;
import com.u1x.damagestats.trace.DamageStage;

import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public final class DamageStatsText
{
    private static final String PREFIX = "damagestats.";
    private static final String ENCODED_PREFIX = "\u0000damagestats:";
    private static final String OPERATION_PREFIX = "\u0000damagestats-op:";

    private DamageStatsText()
    {
    }

    public static MutableComponent text(final String path, final Object... arguments)
    {
        return Component.m_237110_(PREFIX + path, arguments);
    }

    public static String string(final String path, final Object... arguments)
    {
        return text(path, arguments).getString();
    }

    public static String encoded(final String path, final Object... arguments)
    {
        return ENCODED_PREFIX + Component.Serializer.m_130703_(text(path, arguments));
    }

    public static String encodedComponent(final Component component)
    {
        return ENCODED_PREFIX + Component.Serializer.m_130703_(component);
    }

    public static String encodedOperation(
        final String operation,
        final String path,
        final Object... arguments)
    {
        return OPERATION_PREFIX
            + operation
            + ":"
            + Component.Serializer.m_130703_(text(path, arguments));
    }

    public static String operationTag(final String encodedOrLiteral)
    {
        if (encodedOrLiteral == null || !encodedOrLiteral.startsWith(OPERATION_PREFIX))
            return "";
        final int end = encodedOrLiteral.indexOf(':', OPERATION_PREFIX.length());
        return end < 0 ? "" : encodedOrLiteral.substring(OPERATION_PREFIX.length(), end);
    }

    public static MutableComponent component(final String encodedOrLiteral)
    {
        if (encodedOrLiteral == null || encodedOrLiteral.isEmpty())
            return Component.m_237119_();
        final String json;
        if (encodedOrLiteral.startsWith(ENCODED_PREFIX))
            json = encodedOrLiteral.substring(ENCODED_PREFIX.length());
        else if (encodedOrLiteral.startsWith(OPERATION_PREFIX))
        {
            final int end = encodedOrLiteral.indexOf(':', OPERATION_PREFIX.length());
            if (end < 0)
                return Component.m_237113_(encodedOrLiteral);
            json = encodedOrLiteral.substring(end + 1);
        }
        else
            return Component.m_237113_(encodedOrLiteral);
        try
        {
            final MutableComponent component = Component.Serializer.m_130701_(json);
            return component == null ? Component.m_237119_() : component;
        }
        catch (final RuntimeException ignored)
        {
            return Component.m_237113_(json);
        }
    }

    public static String resolve(final String encodedOrLiteral)
    {
        return component(encodedOrLiteral).getString();
    }

    public static Component stage(final DamageStage stage)
    {
        return text("stage." + stage.name().toLowerCase(Locale.ROOT));
    }

    public static Component confidence(final AttributionConfidence confidence)
    {
        return text("confidence." + confidence.name().toLowerCase(Locale.ROOT));
    }
}
