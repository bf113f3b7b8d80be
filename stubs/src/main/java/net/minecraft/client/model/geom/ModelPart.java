// Stand-in for Minecraft's ModelPart, not Minecraft's code.
package net.minecraft.client.model.geom;

import java.util.Map;
import java.util.NoSuchElementException;

public class ModelPart {
    /**
     * Only zRot is kept from the pose; Minecraft's part keeps the whole pose.
     */
    public float zRot;
    private final Map<String, ModelPart> children;

    public ModelPart(PartPose pose, Map<String, ModelPart> children) {
        this.zRot = pose.zRot();
        this.children = children;
    }

    public ModelPart getChild(String name) {
        ModelPart child = children.get(name);
        if (child == null) throw new NoSuchElementException("Can't find part " + name);
        return child;
    }
}
