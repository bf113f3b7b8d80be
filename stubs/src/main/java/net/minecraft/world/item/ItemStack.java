// Stand-in for Minecraft's ItemStack, not Minecraft's code.
package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.ItemLike;

/** An item, a count and the components set on this stack (its patch); components compare by value. */
public final class ItemStack implements DataComponentGetter {
    public static final ItemStack EMPTY = new ItemStack((ItemLike) null, 0);
    /** Only a key for ValueOutput.store / ValueInput.read. */
    public static final Codec<ItemStack> CODEC = new Codec<>() {};
    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    public boolean isEmpty() {
        return item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() { return isEmpty() ? Items.AIR : item; }
    public int getCount() { return isEmpty() ? 0 : count; }
    public void setCount(int count) { if (this != EMPTY) this.count = count; }
    public void grow(int n) { setCount(count + n); }
    public void shrink(int n) { setCount(count - n); }

    /**
     * Always shrinks here; Minecraft skips the shrink for an entity with infinite materials, such
     * as a creative player.
     */
    public void consume(int n, LivingEntity entity) {
        shrink(n);
    }

    /** Takes min(n, count) off this stack. */
    public ItemStack split(int n) {
        int taken = Math.min(n, getCount());
        ItemStack out = copyWithCount(taken);
        shrink(taken);
        return out;
    }

    public ItemStack copy() {
        return copyWithCount(getCount());
    }

    public ItemStack copyWithCount(int n) {
        if (isEmpty()) return EMPTY;
        ItemStack s = new ItemStack(item, n);
        s.components.putAll(components);
        return s;
    }

    public boolean is(Item other) { return getItem() == other; }

    public boolean is(TagKey<Item> tag) {
        return tag.contains(BuiltInRegistries.ITEM.getKey(getItem()));
    }

    public int getMaxStackSize() { return getItem().getDefaultMaxStackSize(); }

    public boolean has(DataComponentType<?> type) { return components.containsKey(type); }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) { return (T) components.get(type); }

    /** Sets (null removes) the component; returns the previous value. */
    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<T> type, T value) {
        if (this == EMPTY) return null;
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    public <T> T remove(DataComponentType<? extends T> type) {
        T old = get(type);
        components.remove(type);
        return old;
    }

    public void applyComponents(DataComponentMap map) {
        if (this != EMPTY) components.putAll(map.asMap());
    }

    /** The components beyond the item's defaults (items carry no defaults here). */
    public DataComponentPatch getComponentsPatch() {
        return new DataComponentPatch(components);
    }

    public Component getHoverName() {
        Component name = get(DataComponents.CUSTOM_NAME);
        return name != null ? name : getItem().getName(this);
    }

    /** The hover tooltip: the name, then the lines the item appends. */
    public List<Component> getTooltipLines(Item.TooltipContext context, Player player, TooltipFlag flag) {
        // Minecraft also adds lines from components such as enchantments and lore, and more in
        // advanced mode.
        List<Component> lines = new ArrayList<>(List.of(getHoverName()));
        getItem().appendHoverText(this, context, TooltipDisplay.DEFAULT, lines::add, flag);
        return lines;
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem();
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem() && (a.isEmpty() && b.isEmpty() || a.components.equals(b.components));
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem() + (components.isEmpty() ? "" : " " + components.values());
    }
}
