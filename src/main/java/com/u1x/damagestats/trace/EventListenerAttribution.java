/*
 * Maps a Forge event listener to a ContributionSource that names the class, method and owning mod
 * it most likely comes from. resolve caches one Resolution per listener and event class, and
 * resolveUncached tries three strategies in turn. The first parses the ASM handler description.
 * The second reflects into a captured Consumer to find its owning class and the single-parameter
 * methods there that accept the event. The last falls back to the listener's own class name.
 * resolution looks up the mod id in a class-to-mod table that owners() builds lazily once and
 * shares across threads through a volatile field.
 */
package com.u1x.damagestats.trace;

import com.u1x.damagestats.DamageStatsText;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraftforge.eventbus.ASMEventHandler;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventListener;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.forgespi.language.IModInfo;
import net.minecraftforge.forgespi.language.ModFileScanData;

final class EventListenerAttribution {
    /**
     * Group 1 is the class name, after an optional "class " prefix and before an optional hex
     * identity suffix, and group 2 is the method name; for example "ASM: com.x.Handler@1a2b
     * onHurt(Lcom/x/Ev;)V" yields com.x.Handler and onHurt.
     */
    private static final Pattern ASM_DESCRIPTION = Pattern.compile(
            "^ASM: (?:class )?([\\w.$]+)(?:@[0-9a-fA-F]+)? ([\\w$<>]+)\\(.*$");
    /**
     * Keyed by listener instance and concrete event class; nothing here removes entries, so the
     * map grows with each distinct pair seen.
     */
    private static final Map<ListenerKey, Resolution> CACHE = new ConcurrentHashMap<>();
    /**
     * Null until owners() first builds it; volatile so the unsynchronized fast-path read sees a
     * fully published map.
     */
    private static volatile Map<String, String> classOwners;

    private EventListenerAttribution() {
    }

    static Resolution resolve(IEventListener listener, Event event) {
        ListenerKey key = new ListenerKey(listener, event.getClass());
        return CACHE.computeIfAbsent(key, ignored -> resolveUncached(listener, event.getClass()));
    }

    private static Resolution resolveUncached(IEventListener listener, Class<?> eventClass) {
        String asmDescription = description(listener);
        Matcher asmMatcher = ASM_DESCRIPTION.matcher(asmDescription);
        // matches() requires the whole description to fit the pattern, so other descriptions fall
        // through to reflection.
        if (asmMatcher.matches()) {
            return resolution(asmMatcher.group(1), asmMatcher.group(2), AttributionConfidence.EXACT,
                    asmDescription, DamageStatsText.encoded("note.listener.asm_exact"));
        }

        Object captured = capturedConsumer(listener);
        if (captured != null) {
            Class<?> ownerClass = consumerOwner(captured);
            // A captured event-bus object is not the listener's real owner, so the consumer's own
            // class is used instead.
            if (ownerClass.getName().startsWith("net.minecraftforge.eventbus.EventBus")) {
                ownerClass = captured.getClass();
            }
            List<String> candidates = compatibleMethods(ownerClass, eventClass);
            // Only a single compatible method is named outright; two candidates onAttack and
            // onHurt give the id "<onAttack|onHurt>" and a note listing "onAttack, onHurt", and
            // none gives "<dynamic>".
            if (candidates.size() == 1) {
                String method = candidates.get(0);
                return resolution(ownerClass.getName(), method, AttributionConfidence.INFERRED,
                        asmDescription + " -> " + ownerClass.getName() + "#" + method,
                        DamageStatsText.encoded("note.listener.unique_method"));
            }
            String idMethod = candidates.isEmpty() ? "<dynamic>" : "<" + String.join("|", candidates) + ">";
            String note = candidates.isEmpty()
                    ? DamageStatsText.encoded("note.listener.no_unique_method")
                    : DamageStatsText.encoded(
                            "note.listener.possible_methods", String.join(", ", candidates));
            return resolution(ownerClass.getName(), idMethod, AttributionConfidence.INFERRED,
                    asmDescription + " -> " + ownerClass.getName(), note);
        }

        // Strips a trailing "/0x..." suffix that hidden class names carry, so
        // "com.x.Foo$$Lambda$12/0x0000abcd" becomes "com.x.Foo$$Lambda$12".
        String fallbackClass = listener.getClass().getName().replaceAll("/0x[0-9a-fA-F]+$", "");
        return resolution(fallbackClass, "invoke", AttributionConfidence.UNKNOWN,
                asmDescription, DamageStatsText.encoded("note.listener.wrapper_only"));
    }

    private static Resolution resolution(String className, String method, AttributionConfidence confidence,
            String raw, String note) {
        String normalizedClassName = className.replaceAll("/0x[0-9a-fA-F]+$", "");
        // Classes missing from the table get "unknown", which GenericSourceInference.sameOwner
        // accepts for any registry namespace.
        String modId = owners().getOrDefault(normalizedClassName, "unknown");
        ContributionSource source = new ContributionSource(modId, "event_listener",
                normalizedClassName + "#" + method,
                simpleName(normalizedClassName) + "#" + method);
        return new Resolution(source, confidence, raw, note);
    }

    /**
     * Returns the first instance field value that is a Consumer, or null; fields that cannot be
     * made accessible or throw on read are skipped.
     */
    static Object capturedConsumer(Object listener) {
        for (Field field : listener.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            try {
                if (!field.trySetAccessible()) {
                    continue;
                }
                Object value = field.get(listener);
                if (value instanceof Consumer<?>) {
                    return value;
                }
            } catch (RuntimeException | IllegalAccessException ignored) {
                // Inaccessible fields are skipped.
            }
        }
        return null;
    }

    /**
     * Takes the class of the first non-null, non-primitive instance field whose value is neither a
     * Class nor a java.* object, such as a captured receiver; otherwise returns the consumer
     * class's nest host, which for a class with no nest is the class itself.
     */
    static Class<?> consumerOwner(Object consumer) {
        for (Field field : consumer.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) || field.getType().isPrimitive()) {
                continue;
            }
            try {
                if (!field.trySetAccessible()) {
                    continue;
                }
                Object value = field.get(consumer);
                if (value != null && !(value instanceof Class<?>) && !value.getClass().getName().startsWith("java.")) {
                    return value.getClass();
                }
            } catch (RuntimeException | IllegalAccessException ignored) {
                // Try the next captured field.
            }
        }
        return consumer.getClass().getNestHost();
    }

    /**
     * Only declared methods are checked, so inherited handlers are not found; names are
     * deduplicated so overloads count once, and sorted so the placeholder id is stable.
     */
    static List<String> compatibleMethods(Class<?> ownerClass, Class<?> eventClass) {
        List<String> result = new ArrayList<>();
        for (Method method : ownerClass.getDeclaredMethods()) {
            if (method.isSynthetic() || method.isBridge() || method.getParameterCount() != 1) {
                continue;
            }
            Class<?> parameter = method.getParameterTypes()[0];
            if (parameter.isAssignableFrom(eventClass)) {
                result.add(method.getName());
            }
        }
        return result.stream().distinct().sorted().toList();
    }

    /**
     * Other listeners give a plain class name, which has no "ASM: " prefix and so never matches
     * ASM_DESCRIPTION.
     */
    static String description(IEventListener listener) {
        return listener instanceof ASMEventHandler ? listener.toString() : listener.getClass().getName();
    }

    private static Map<String, String> owners() {
        Map<String, String> current = classOwners;
        if (current != null) {
            return current;
        }
        // Double-checked locking: the lock is taken only until the table exists, and the second
        // null check stops two threads from both building it.
        synchronized (EventListenerAttribution.class) {
            if (classOwners != null) {
                return classOwners;
            }
            Map<String, String> built = new HashMap<>();
            for (ModFileScanData scanData : ModList.get().getAllScanData()) {
                List<String> ownerModIds = scanData.getIModInfoData().stream()
                        .flatMap(modFile -> modFile.getMods().stream())
                        .map(IModInfo::getModId)
                        .distinct()
                        .toList();
                for (ModFileScanData.ClassData data : scanData.getClasses()) {
                    String className = data.clazz().getClassName();
                    String owner = ownerForClass(className, ownerModIds);
                    if (owner != null) {
                        // putIfAbsent lets the first scan data that lists a class decide its
                        // owner.
                        built.putIfAbsent(className, owner);
                    }
                }
            }
            // The map is unmodifiable before publication, so readers can share it without locking.
            classOwners = Map.copyOf(built);
            return classOwners;
        }
    }

    private static String ownerForClass(String className, List<String> ownerModIds) {
        // A mod file with one mod owns all its classes; otherwise the mod whose main object's
        // package is the longest prefix wins, so with packages com.a and com.a.b, class com.a.b.X
        // goes to the second, and a class matching none gets null and is left out.
        if (ownerModIds.size() == 1) {
            return ownerModIds.get(0);
        }
        String result = null;
        int bestLength = -1;
        for (String ownerModId : ownerModIds) {
            Object modObject = ModList.get().getModObjectById(ownerModId).orElse(null);
            if (modObject == null) {
                continue;
            }
            String basePackage = modObject.getClass().getPackageName();
            if (className.startsWith(basePackage + ".") && basePackage.length() > bestLength) {
                result = ownerModId;
                bestLength = basePackage.length();
            }
        }
        return result;
    }

    private static String simpleName(String className) {
        // Cuts after the last '.' or '$', so "com.x.Outer$Inner" becomes "Inner".
        int dot = Math.max(className.lastIndexOf('.'), className.lastIndexOf('$'));
        return dot >= 0 ? className.substring(dot + 1) : className;
    }

    record Resolution(ContributionSource source, AttributionConfidence confidence,
            String description, String note) {
    }

    /**
     * Record equality uses the listener's own equals together with the event class.
     */
    private record ListenerKey(IEventListener listener, Class<?> eventClass) {
    }
}
