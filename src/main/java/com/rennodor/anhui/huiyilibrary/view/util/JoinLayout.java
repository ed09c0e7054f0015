package com.rennodor.anhui.huiyilibrary.view.util;

/**
 * JoinBitmaps的排布：最多5个圆形头像等距排在一个圆上，每个头像被下一个头像咬掉一角
 */
public class JoinLayout {

    /** 头像间重叠的宽度（与JoinBitmaps的默认边框相同） */
    private static final float GAP = .15f;

    public static int max() {
        return 5;
    }

    /**
     * 每个头像相对整体的缩放（count个相同值）
     */
    public static float[] size(int count) {
        // A negative count gives an empty array.
        float[] scales = new float[Math.max(count, 0)];
        float scale = 1f;
        if (count > 1) {
            double s = Math.sin(Math.PI / count);
            // Example: for count 2, s is 1 and the scale is 2/(1.7+2), about 0.54. For count 5, s
            // is 0.588 and the scale is about 0.41.
            scale = (float) (2 * s / (2 * (1 - GAP) + 2 * s));
        }
        for (int i = 0; i < scales.length; i++) {
            scales[i] = scale;
        }
        return scales;
    }

    /**
     * 每个头像被咬掉一角的方向（角度，朝向下一个头像）；只有一个时为360（不咬）
     */
    public static float[] rotation(int count) {
        float[] rotations = new float[Math.max(count, 0)];
        for (int i = 0; i < rotations.length; i++) {
            if (count == 1) {
                rotations[i] = 360;
            } else {
                // Direction from this avatar's centre toward the next one, in screen degrees with
                // y pointing down.
                double a = startAngle(count) + 360.0 * i / count;
                double b = startAngle(count) + 360.0 * ((i + 1) % count) / count;
                double dx = Math.cos(Math.toRadians(b)) - Math.cos(Math.toRadians(a));
                double dy = Math.sin(Math.toRadians(b)) - Math.sin(Math.toRadians(a));
                rotations[i] = (float) Math.toDegrees(Math.atan2(dy, dx));
            }
        }
        return rotations;
    }

    /**
     * 第index个头像左上角的位置
     */
    public static float[] offset(int count, int index, float size, float[] scales) {
        // scales must not be empty; scales[0] is read even when count is 1.
        float d = size * scales[0];
        if (count <= 1) {
            return new float[] { (size - d) / 2, (size - d) / 2 };
        }
        // Centres lie on this radius so every avatar touches the outer edge. For example, size 100
        // and count 2 give d 54 and r 23.
        float r = size / 2 - d / 2;
        double a = Math.toRadians(startAngle(count) + 360.0 * index / count);
        float cx = size / 2 + (float) (r * Math.cos(a));
        float cy = size / 2 + (float) (r * Math.sin(a));
        return new float[] { cx - d / 2, cy - d / 2 };
    }

    private static double startAngle(int count) {
        // Even counts start at the upper left (-135), odd counts at the top (-90). With 2 avatars
        // they sit on a diagonal at -135 and 45.
        return count % 2 == 0 ? -135 : -90;
    }
}
