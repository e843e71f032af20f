// Stand-in for the Leonids particle library (com.leonids): a one-shot burst of bitmaps drawn over a parent view.
package com.leonids;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Emits particles from the centre of an emitter view into an overlay added to the parent. Speeds
 * are in px per ms, angles in degrees clockwise from the right, rotation speeds in degrees per
 * second; each particle lives timeToLive ms and fades out over its last fadeOut ms.
 */
public class ParticleSystem {
    private final ViewGroup parent;
    private final int maxParticles;
    private final Bitmap[] bitmaps;
    private final long timeToLive;
    private final Random random = new Random();

    private float minScale = 1f, maxScale = 1f;
    private float minSpeed, maxSpeed;
    private int minAngle, maxAngle;
    private float acceleration;
    private int accelerationAngle;
    private float minRotationSpeed, maxRotationSpeed;
    private long fadeOutDuration;
    private Interpolator fadeOutInterpolator = new LinearInterpolator();

    public ParticleSystem(ViewGroup parent, Resources res, int maxParticles, Bitmap[] bitmaps, long timeToLive) {
        this.parent = parent;
        this.maxParticles = maxParticles;
        this.bitmaps = bitmaps;
        this.timeToLive = timeToLive;
    }

    public ParticleSystem(ViewGroup parent, Resources res, int maxParticles, int[] drawableResIds, long timeToLive) {
        this(parent, res, maxParticles, decode(res, drawableResIds), timeToLive);
    }

    private static Bitmap[] decode(Resources res, int[] ids) {
        List<Bitmap> list = new ArrayList<>();
        for (int id : ids) {
            Bitmap b = BitmapFactory.decodeResource(res, id);
            if (b != null) list.add(b);
        }
        return list.toArray(new Bitmap[0]);
    }

    public ParticleSystem setScaleRange(float min, float max) {
        minScale = min;
        maxScale = max;
        return this;
    }

    public ParticleSystem setSpeedModuleAndAngleRange(float minSpeed, float maxSpeed, int minAngle, int maxAngle) {
        this.minSpeed = minSpeed;
        this.maxSpeed = maxSpeed;
        this.minAngle = minAngle;
        this.maxAngle = maxAngle;
        return this;
    }

    public ParticleSystem setAcceleration(float acceleration, int angle) {
        this.acceleration = acceleration;
        this.accelerationAngle = angle;
        return this;
    }

    public ParticleSystem setRotationSpeedRange(float min, float max) {
        minRotationSpeed = min;
        maxRotationSpeed = max;
        return this;
    }

    public ParticleSystem setFadeOut(long duration, Interpolator interpolator) {
        fadeOutDuration = duration;
        fadeOutInterpolator = interpolator;
        return this;
    }

    /**
     * Emits n particles (at most maxParticles) at once and removes the overlay when they die.
     */
    public void oneShot(View emitter, int n, Interpolator interpolator) {
        if (bitmaps == null || bitmaps.length == 0) return;
        int[] parentPos = new int[2];
        int[] emitterPos = new int[2];
        parent.getLocationInWindow(parentPos);
        emitter.getLocationInWindow(emitterPos);
        float x = emitterPos[0] - parentPos[0] + emitter.getWidth() / 2f;
        float y = emitterPos[1] - parentPos[1] + emitter.getHeight() / 2f;
        List<Particle> particles = new ArrayList<>();
        for (int i = 0; i < Math.min(n, maxParticles); i++) {
            particles.add(new Particle(bitmaps[random.nextInt(bitmaps.length)], x, y));
        }
        Overlay overlay = new Overlay(parent.getContext(), particles);
        parent.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ValueAnimator animator = ValueAnimator.ofInt(0, (int) timeToLive);
        animator.setDuration(timeToLive);
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(a -> {
            overlay.millis = (Integer) a.getAnimatedValue();
            overlay.invalidate();
            if (a.getAnimatedFraction() >= 1f) parent.removeView(overlay);
        });
        animator.start();
    }

    private float range(float min, float max) {
        return min + random.nextFloat() * (max - min);
    }

    private class Particle {
        final Bitmap bitmap;
        final float x0, y0, vx, vy, ax, ay, scale, rotationSpeed;

        Particle(Bitmap bitmap, float x, float y) {
            this.bitmap = bitmap;
            x0 = x;
            y0 = y;
            double angle = Math.toRadians(range(minAngle, maxAngle));
            float speed = range(minSpeed, maxSpeed);
            vx = (float) (speed * Math.cos(angle));
            vy = (float) (speed * Math.sin(angle));
            double accAngle = Math.toRadians(accelerationAngle);
            ax = (float) (acceleration * Math.cos(accAngle));
            ay = (float) (acceleration * Math.sin(accAngle));
            scale = range(minScale, maxScale);
            rotationSpeed = range(minRotationSpeed, maxRotationSpeed);
        }
    }

    private class Overlay extends View {
        final List<Particle> particles;
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        final Matrix matrix = new Matrix();
        int millis;

        Overlay(Context context, List<Particle> particles) {
            super(context);
            this.particles = particles;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            long left = timeToLive - millis;
            int alpha = 255;
            if (fadeOutDuration > 0 && left < fadeOutDuration) {
                alpha = (int) (255 * (1 - fadeOutInterpolator.getInterpolation(1 - left / (float) fadeOutDuration)));
            }
            paint.setAlpha(alpha);
            for (Particle p : particles) {
                float t = millis;
                float px = p.x0 + p.vx * t + p.ax * t * t;
                float py = p.y0 + p.vy * t + p.ay * t * t;
                matrix.reset();
                matrix.postTranslate(-p.bitmap.getWidth() / 2f, -p.bitmap.getHeight() / 2f);
                matrix.postScale(p.scale, p.scale);
                matrix.postRotate(p.rotationSpeed * t / 1000f);
                matrix.postTranslate(px, py);
                canvas.drawBitmap(p.bitmap, matrix, paint);
            }
        }
    }
}
