// Stand-in for Minecraft's PoseStack, not Minecraft's code.
package com.mojang.blaze3d.vertex;

import com.mojang.math.Axis;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;

public class PoseStack {
    /**
     * Each pose here is only a Matrix4f; Minecraft's poses also carry a normal matrix.
     */
    private final Deque<Matrix4f> stack = new ArrayDeque<>();

    public PoseStack() {
        stack.push(new Matrix4f());
    }

    public void pushPose() { stack.push(new Matrix4f(stack.peek())); }

    public void popPose() {
        if (stack.size() == 1) throw new IllegalStateException("Pose stack underflow");
        stack.pop();
    }

    /** Host step: true when every push was popped. */
    public boolean isEmpty() { return stack.size() == 1; }

    public void translate(float x, float y, float z) { stack.peek().translate(x, y, z); }

    public void scale(float x, float y, float z) { stack.peek().scale(x, y, z); }

    public void rotateDegrees(Axis axis, float degrees) {
        stack.peek().rotate(axis.rotation((float) Math.toRadians(degrees)));
    }
}
