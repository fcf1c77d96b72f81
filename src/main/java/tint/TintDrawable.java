/*
 * Wraps another Drawable, forwarding drawing, sizing, state, level and alpha calls to it and
 * relaying its invalidations upward, while tinting it through a color filter chosen from a
 * ColorStateList and a PorterDuff mode. The tint settings and the wrapped drawable's ConstantState
 * live in a TintState, which is also this drawable's own ConstantState, so newDrawable can rebuild
 * an equivalent wrapper. applyTint runs whenever the state set, tint list or tint mode changes.
 * Most forwarding methods dereference the wrapped drawable directly, so one must be set before
 * use.
 */
package tint;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.TintAwareDrawable;
import android.support.v4.graphics.drawable.WrappedDrawable;

class TintDrawable extends Drawable implements Drawable.Callback, TintAwareDrawable, WrappedDrawable {
    /**
     * Initial tint mode of every TintState that is not copied from another.
     */
    static final PorterDuff.Mode DEFAULT_TINT_MODE = PorterDuff.Mode.SRC_IN;
    Drawable wrappedDrawable;

    /**
     * Shared with every TintDrawable built from the same ConstantState until mutate() gives this
     * one its own copy.
     */
    TintState state;
    private boolean mutated;

    /**
     * tintColor, tintMode and hasTint remember the last filter applied, so applyTint can skip
     * setColorFilter when nothing changed.
     */
    private int tintColor;
    private PorterDuff.Mode tintMode;
    private boolean hasTint;

    TintDrawable(Drawable drawable) {
        // The state must exist before setWrappedDrawable runs, because that call stores the
        // wrapped drawable's ConstantState in it.
        state = createState();
        setWrappedDrawable(drawable);
    }

    TintDrawable(TintState state, Resources res) {
        this.state = state;
        restoreWrapped(res);
    }

    private void restoreWrapped(Resources res) {
        final TintState state = this.state;
        if (state != null) {
            final Drawable.ConstantState constantState = state.wrappedState;
            if (constantState != null) {
                // Rebuilds the wrapped drawable from the saved ConstantState; with no saved state
                // the wrapper is left without one.
                setWrappedDrawable(constantState.newDrawable(res));
            }
        }
    }

    private boolean applyTint(int[] stateSet) {
        boolean cannotApply = !canApplyTint();
        final TintState state = this.state;
        if (cannotApply) {
           return false;
        }

        final ColorStateList tintList = state.tintList;
        final PorterDuff.Mode tintMode = state.tintMode;

        // Only update the color filter if we have both a tint and a
        // tint mode
        if (tintList != null && tintMode != null) {
            // Falls back to the list's default color when no entry matches the state set, so a
            // list holding only a pressed color yields the default color while not pressed.
            final int color = tintList.getColorForState(stateSet,
                    tintList.getDefaultColor());
            if (!hasTint || color != tintColor || tintMode != this.tintMode) {
                // The base setColorFilter(int, Mode) passes a PorterDuff filter to the overridden
                // setColorFilter(ColorFilter), which forwards it to the wrapped drawable;
                // returning true tells setState that a redraw is needed.
                setColorFilter(color, tintMode);
                tintColor = color;
                this.tintMode = tintMode;
                hasTint = true;
                return true;
            }
        } else {
            // Without both a list and a mode, any color filter on the wrapped drawable is removed.
            hasTint = false;
            clearColorFilter();
        }
        return false;
    }

    @Override
    public final Drawable getWrappedDrawable() {
        return wrappedDrawable;
    }

    @Override
    public final void setWrappedDrawable(Drawable wrapped) {
        if (wrappedDrawable != null) {
            // Detaching the old drawable's callback stops its invalidations and scheduling from
            // reaching this wrapper.
            wrappedDrawable.setCallback(null);
        }

        wrappedDrawable = wrapped;

        if (wrapped != null) {
            wrapped.setCallback(this);
            // Now set the defaults on the new drawable.
            setVisible(wrapped.isVisible(), true);
            setState(wrapped.getState());
            setLevel(wrapped.getLevel());
            setBounds(wrapped.getBounds());

            final TintState state = this.state;

            if (state != null) {
                state.wrappedState = wrapped.getConstantState();
            }
        }

        invalidateSelf();
    }

    protected boolean canApplyTint() {
        return true;
    }

    TintState createState() {
        // Copies the current state, or starts from defaults when none exists yet, as in the first
        // constructor.
        return new TintStateCopy(state, null);
    }

    @Override
    public void draw(Canvas canvas) {
        wrappedDrawable.draw(canvas);
    }

    @Override
    public int getChangingConfigurations() {
        // ORs together the wrapper's own configuration flags, the stored state's flags and the
        // wrapped drawable's flags.
        return super.getChangingConfigurations()
                | (state != null ? state.getChangingConfigurations() : 0)
                | (wrappedDrawable.getChangingConfigurations());
    }

    @Override
    public ConstantState getConstantState() {
        if (state != null && state.hasWrappedState()) {
            // Records the current flags in the state before handing it out; without a wrapped
            // ConstantState the wrapper cannot be recreated, so null is returned.
            state.changingConfigs = getChangingConfigurations();
            return state;
        }
        return null;
    }

    @Override
    public Drawable getCurrent() {
        return wrappedDrawable.getCurrent();
    }

    @Override
    public int getIntrinsicHeight() {
        return wrappedDrawable.getIntrinsicHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return wrappedDrawable.getIntrinsicWidth();
    }

    @Override
    public int getMinimumHeight() {
        return wrappedDrawable.getMinimumHeight();
    }

    @Override
    public int getMinimumWidth() {
        return wrappedDrawable.getMinimumWidth();
    }

    @Override
    public int getOpacity() {
        return wrappedDrawable.getOpacity();
    }

    @Override
    public boolean getPadding(Rect padding) {
        return wrappedDrawable.getPadding(padding);
    }

    @Override
    public int[] getState() {
        return wrappedDrawable.getState();
    }

    @Override
    public Region getTransparentRegion() {
        return wrappedDrawable.getTransparentRegion();
    }

    @Override
    @SuppressWarnings("MethodOverride")
    public void invalidateDrawable(Drawable who) {
        // Invalidation and scheduling requests from the wrapped drawable are relayed through this
        // drawable's own callback.
        invalidateSelf();
    }

    @Override
    @SuppressWarnings("MethodOverride")
    public boolean isAutoMirrored() {
        return wrappedDrawable.isAutoMirrored();
    }

    @Override
    public boolean isStateful() {
        // A tint list counts only when tinting is allowed, so a stateful list makes this drawable
        // stateful even when the wrapped one is not.
        final ColorStateList tintList = (canApplyTint() && state != null) ? state.tintList : null;
        return (tintList != null && tintList.isStateful()) ||
                (wrappedDrawable.isStateful());
    }

    @Override
    public void jumpToCurrentState() {
        wrappedDrawable.jumpToCurrentState();
    }

    @Override
    public Drawable mutate() {
        // Runs once: the fresh state copy keeps the tint settings but stops sharing them with
        // other instances, and the wrapped ConstantState is refreshed from the mutated wrapped
        // drawable.
        if (!mutated && super.mutate() == this) {
            state = createState();
            if (wrappedDrawable != null) {
                wrappedDrawable.mutate();
            }

            if (state != null) {
                state.wrappedState = (wrappedDrawable != null)
                        ? wrappedDrawable.getConstantState()
                        : null;
            }
            mutated = true;
        }
        return (this);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        if (wrappedDrawable != null) {
            wrappedDrawable.setBounds(bounds);
        }
    }

    @Override
    protected boolean onLevelChange(int level) {
        return wrappedDrawable.setLevel(level);
    }

    @SuppressWarnings("MethodOverride")
    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        scheduleSelf(what, when);
    }

    @Override
    public void setAlpha(int alpha) {
        wrappedDrawable.setAlpha(alpha);
    }

    @Override
    public void setAutoMirrored(boolean mirrored) {
        wrappedDrawable.setAutoMirrored(mirrored);
    }

    @Override
    public void setChangingConfigurations(int configs) {
        wrappedDrawable.setChangingConfigurations(configs);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        wrappedDrawable.setColorFilter(colorFilter);
    }

    @Override
    public void setDither(boolean dither) {
        wrappedDrawable.setDither(dither);
    }

    @Override
    public void setFilterBitmap(boolean filter) {
        wrappedDrawable.setFilterBitmap(filter);
    }

    @Override
    public boolean setState(int[] stateSet) {
        // The wrapped drawable is updated first and applyTint is always evaluated; the result is
        // true if either one changed.
        boolean handled = wrappedDrawable.setState(stateSet);
        return applyTint(stateSet) || handled;
    }

    @Override
    public void setTint(int tintColor) {
        // A single color becomes a list that gives that color for every state.
        setTintList(ColorStateList.valueOf(tintColor));
    }

    @Override
    public void setTintList(ColorStateList tint) {
        // Writes into the possibly shared state, then resolves the tint against the current state
        // set.
        state.tintList = tint;
        applyTint(getState());
    }

    @Override
    public void setTintMode(PorterDuff.Mode tintMode) {
        state.tintMode = tintMode;
        applyTint(getState());
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        return super.setVisible(visible, restart) || wrappedDrawable.setVisible(visible, restart);
    }

    @SuppressWarnings("MethodOverride")
    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        unscheduleSelf(what);
    }

    private static class TintStateCopy extends TintState {
        TintStateCopy(TintState orig, Resources res) {
            super(orig, res);
        }

        @Override
        public Drawable newDrawable(Resources res) {
            // The new TintDrawable shares this state and rebuilds its wrapped drawable from
            // wrappedState.
            return new TintDrawable(this, res);
        }
    }

    protected abstract static class TintState extends ConstantState {
        ConstantState wrappedState;
        int changingConfigs;
        ColorStateList tintList = null;
        PorterDuff.Mode tintMode = DEFAULT_TINT_MODE;

        TintState(TintState orig, Resources res) {
            // Copies references only, so the copy shares the original's tint list and wrapped
            // ConstantState.
            if (orig != null) {
                changingConfigs = orig.changingConfigs;
                wrappedState = orig.wrappedState;
                tintList = orig.tintList;
                tintMode = orig.tintMode;
            }
        }

        final boolean hasWrappedState() {
            return wrappedState != null;
        }

        @Override
        public int getChangingConfigurations() {
            return changingConfigs | (wrappedState != null ? wrappedState.getChangingConfigurations() : 0);
        }

        @Override
        public Drawable newDrawable() {
            // Builds without Resources by delegating to the abstract overload.
            return newDrawable(null);
        }

        @Override
        public abstract Drawable newDrawable(Resources res);
    }
}
