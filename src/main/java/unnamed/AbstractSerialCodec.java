/*
 * Combines a serialization codec with unrelated static helpers: a lazily created shared provider,
 * parsing of a version and feature flag from JSON, building anchored RelativeLayout params for
 * views, gated logging and flattening exception details into key/value arrays. Encode defaults
 * throw CodecException through throwNonSerializable and untyped decode defaults throw through
 * throwUntypedUnsupported, so a subclass overrides only the kinds it supports. Each encode*Element
 * method first calls beginElement and then the matching single-value method, and each
 * decode*Element method delegates to its single-value reader. The three media decode methods check
 * the buffer layout before handing off to the abstract decoders.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Path;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.InputEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.media3.common.Metadata;

import com.google.android.gms.internal.play_billing.zzo;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.SSLPeerUnverifiedException;

import kotlin.reflect.KClass;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONObject;

public abstract class AbstractSerialCodec implements Decoder, StructureDecoder, Encoder, StructureEncoder {
    /**
     * Volatile so that a provider published by getSharedInstance is seen fully built by threads
     * that read it without the lock.
     */
    public static volatile DefaultSharedProvider sInstance = null;
    public static boolean tracingEnabled = false;
    /**
     * Both logMessage and logThrowable do nothing until this is set to true.
     */
    public static boolean loggingEnabled = false;
    /**
     * Only toString reads this: value 18 prints getValueMap(), any other value falls back to
     * Object.toString.
     */
    public final int type;
    public AbstractSerialCodec(int type) {
        this.type = type;
    }

    /**
     * Forwards to the codec's abstract lookupValue; a null codec throws NullPointerException.
     */
    @Nullable
    public static Object fetchOrNull(AbstractSerialCodec codec, @NotNull String key) {
        return codec.lookupValue(key);
    }

    /**
     * Double-checked locking: the fast path reads the volatile field with no lock, and the second
     * read inside the lock stops two racing threads from each creating and publishing their own
     * DefaultSharedProvider.
     */
    public static SharedProvider getSharedInstance() {
        DefaultSharedProvider instance = sInstance;
        if (instance != null) {
            return instance;
        } else {
            synchronized(AbstractSerialCodec.class) {
                instance = sInstance;
                if (instance == null) {
                    instance = new DefaultSharedProvider();
                    sInstance = instance;
                }

                return instance;
            }
        }
    }


    /**
     * Takes data.igniteVersion (default "") and scans data.features from last to first, stopping
     * at the first entry whose type equals GET_PROPERTY ignoring case. For
     * {"data":{"igniteVersion":"2","features":[{"type":"get_property"}]}} it returns (true, "2");
     * with no data key it returns (false, ""). Any exception, such as a non-object array element
     * making feature null, is logged and whatever was read before it is returned.
     */
    public static IgniteVersionInfo parseIgniteVersion(JSONObject root) {
        String version = "";
        boolean hasFeature = false;
        try {
            if (root.has("data")) {
                JSONObject data = root.optJSONObject("data");
                if (data != null) {
                    version = data.optString("igniteVersion", "");
                    if (data.has("features")) {
                        JSONArray features = data.optJSONArray("features");
                        if (features != null) {
                            for (int i = (features.length() - 1); -1 < i; --i) {
                                JSONObject feature = features.optJSONObject(i);
                                if (feature.has("type") && "GET_PROPERTY".equalsIgnoreCase(feature.optString("type", ""))) {
                                    hasFeature = true;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            FormattedLog.log("IgniteVersionParser: exception on parse: %s", e.getMessage());
        }

        return new IgniteVersionInfo(hasFeature, version);
    }

    @NonNull
    public abstract Path createPath(float x1, float y1, float x2, float y2);



    public abstract void writeRawBytes(byte[] buffer, int offset, int length) throws IOException;

    /**
     * FLAG_ACTIVITY_NEW_TASK is what lets an Activity be started from a non-Activity context, and
     * EXCLUDE_FROM_RECENTS keeps the started task out of the recent apps list.
     */
    public static final Intent createIntent(Context context, Class<?> activityClass) {
        Intent intent = new Intent(context, activityClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        return intent;
    }


    /**
     * Converts the spec's dp sizes and margins to pixels and sets anchor rules. A converted size
     * of zero or less becomes MATCH_PARENT instead of a pixel size.
     */
    public static final void applyRelativeLayout(LayoutSpec config, AdaptiveElement element, View targetView, List siblings) {
        // These getClass() calls serve as null checks: a null config or element throws
        // NullPointerException before any state changes.
        config.getClass();
        element.getClass();
        // The spec is stored on the element before conversion, so it is recorded even if a later
        // step throws.
        element.setLayoutSpec(config);
        Context context = targetView.getContext().getApplicationContext();
        context.getClass();
        float specWidth = config.width;
        int width = Dimensions.dpToPx(context, specWidth);
        float specHeight = config.height;
        int height = Dimensions.dpToPx(context, specHeight);
        if (width <= 0) {
            width = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        if (height <= 0) {
            height = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        AdaptiveLayout.AnchoredParams layoutParams = new AdaptiveLayout.AnchoredParams(width, height);
        layoutParams.horizontalRatio = config.horizontalRatio;
        layoutParams.verticalRatio = config.verticalRatio;
        // Left and top margins keep their sign, while right and bottom are passed negated.
        layoutParams.setMargins(Dimensions.dpToPx(context, config.marginLeft), Dimensions.dpToPx(context, config.marginTop), -Dimensions.dpToPx(context, config.marginRight), -Dimensions.dpToPx(context, config.marginBottom));
        AnchorTarget topAnchor = config.topAnchor;
        AnchorTarget bottomAnchor = config.bottomAnchor;
        AnchorTarget verticalCenterAnchor = config.verticalCenterAnchor;
        // The spec height is converted again instead of reusing height, because height may already
        // be MATCH_PARENT (-1). A spec that converts to exactly 0 therefore still allows vertical
        // centering, while a negative one falls through to the top and bottom anchors.
        if (Dimensions.dpToPx(context, specHeight) >= 0 && verticalCenterAnchor != null) {
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        } else {
            // For each edge alignTo receives the same-edge rule, the adjacent rule and the
            // parent-edge rule, together with the siblings, and chooses among them from the
            // anchor.
            layoutParams.alignTo(topAnchor, AnchorEdge.Top, RelativeLayout.ALIGN_TOP, RelativeLayout.BELOW, RelativeLayout.ALIGN_PARENT_TOP, siblings);
            layoutParams.alignTo(bottomAnchor, AnchorEdge.Bottom, RelativeLayout.ALIGN_BOTTOM, RelativeLayout.ABOVE, RelativeLayout.ALIGN_PARENT_BOTTOM, siblings);
        }

        AnchorTarget leftAnchor = config.leftAnchor;
        AnchorTarget rightAnchor = config.rightAnchor;
        AnchorTarget horizontalCenterAnchor = config.horizontalCenterAnchor;
        // Same choice as the vertical axis, using a fresh conversion of the spec width.
        if (Dimensions.dpToPx(context, specWidth) >= 0 && horizontalCenterAnchor != null) {
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        } else {
            layoutParams.alignTo(leftAnchor, AnchorEdge.Left, RelativeLayout.ALIGN_LEFT, RelativeLayout.RIGHT_OF, RelativeLayout.ALIGN_PARENT_LEFT, siblings);
            layoutParams.alignTo(rightAnchor, AnchorEdge.Right, RelativeLayout.ALIGN_RIGHT, RelativeLayout.LEFT_OF, RelativeLayout.ALIGN_PARENT_RIGHT, siblings);
        }

        // getRules() is indexed by rule verb, and RelativeLayout.TRUE marks a parent-alignment
        // rule that is set.
        int[] rules = layoutParams.getRules();
        rules.getClass();
        // Aligned to both parent edges: center on that axis instead
        if ((layoutParams.horizontalRatio > 0 || layoutParams.horizontalSpan > 0) && rules[RelativeLayout.ALIGN_PARENT_LEFT] == RelativeLayout.TRUE && rules[RelativeLayout.ALIGN_PARENT_RIGHT] == RelativeLayout.TRUE) {
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }

        if ((layoutParams.verticalRatio > 0 || layoutParams.verticalSpan > 0) && rules[RelativeLayout.ALIGN_PARENT_TOP] == RelativeLayout.TRUE && rules[RelativeLayout.ALIGN_PARENT_BOTTOM] == RelativeLayout.TRUE) {
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        }

        // The params are applied to the view through a LayoutParamsUpdate task passed to
        // UiThread.run rather than being set on targetView here.
        LayoutParamsUpdate task = new LayoutParamsUpdate(targetView, layoutParams);
        UiThread.run(task);
    }

    /**
     * Elements without a view are skipped. Otherwise the model's layout spec is applied against
     * the siblings and the view is tracked before it is attached. Only a failure in attach is
     * caught and logged, so one bad element does not abort the caller, while an exception from
     * applyRelativeLayout still propagates.
     */
    public static final void attachViewToGroup(AdaptiveLayout layout, ViewGroup container, CopyOnWriteArrayList siblings, AdaptiveElement element) {
        siblings.getClass();
        element.getClass();
        View v = element.getView();
        if (v != null) {
            applyRelativeLayout(element.getModel().layoutSpec, element, v, siblings);
            ViewTracker.track(6, v, (String)null, layout);

            try {
                element.attach(container);
            } catch (Throwable t) {
                logThrowable(t);
            }

        }
    }



    /**
     * Formatting happens only when args are given, and a format failure keeps the raw message. A
     * non-empty src.toString() is added as a prefix: src "Ad", message "w=%d" and arg 5 give "[Ad]
     * w=5". The text reaches Log.e only when output is true.
     */
    public static void logMessage(Object src, String message, boolean output, Object... args) {

        if (loggingEnabled) {

            if (args.length != 0) {
                try {
                    message = String.format(message, args);
                } catch (Throwable ignored) {
                }
            }

            String suffix;
            if (src != null && !TextUtils.isEmpty(suffix = src.toString())) {
                message = Strings.concat("[", suffix, "] ", message);
            }

            if (output) {
                Log.e("AdaptiveRendering", message);
            }

        }

    }

    /**
     * An UnknownHostException is written with printStackTrace; every other throwable goes to Log.w
     * under the AdaptiveRendering tag.
     */
    public static void logThrowable(Throwable throwable) {
        if(loggingEnabled) {
            if (throwable instanceof UnknownHostException) {
                throwable.printStackTrace();
            } else {
                Log.w("AdaptiveRendering", throwable);
            }

        }
    }

    /**
     * Collects exception_name (the simple class name), description (getMessage(), which is null
     * when the throwable has no message), the printed stack trace when it is not empty, and
     * error_code when params is non-null. These are returned flattened as alternating keys and
     * values, so the array length is always twice the number of collected entries.
     */
    public static Object[] buildErrorParams(Throwable caught, ErrorCodeProvider params) {
        ArrayList vars = new ArrayList<>(3);
        vars.add(new Pair("exception_name", caught.getClass().getSimpleName()));
        vars.add(new Pair("description", caught.getMessage()));

        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        caught.printStackTrace(printWriter);
        String trace = writer.getBuffer().toString();
        if (!TextUtils.isEmpty(trace)) {
            Pairs.add("stack_trace", trace, vars);
        }

        if (params != null) {
            vars.add(new Pair("error_code", params.getErrorCode()));
        }

        // Flattened as key, value, key, value, ...
        Object[] result = new Object[vars.size() * 2];
        // Entry i lands at indices 2i and 2i+1; for example, the third entry fills slots 4 and 5.
        int keyIndex = 0;
        int valueIndex = 1;

        for(int i = 0; i < vars.size(); ++i) {
            Pair var = (Pair)vars.get(i);
            result[keyIndex] = var.first;
            result[valueIndex] = var.second;
            keyIndex += 2;
            valueIndex += 2;
        }

        return result;
    }

    public abstract boolean isEnabled();

    @Nullable
    public abstract KSerializer findSerializer(@NotNull KClass kClass, @NotNull List typeArguments);

    public abstract void dispatchThread(WaiterNode node, Thread thread);

    public abstract boolean replaceEntry(zzo target, ListenerNode expected, ListenerNode update);

    public abstract boolean replaceIfEqual(zzo target, Object expected, Object update);

    public abstract boolean replaceNodeIfEqual(zzo target, WaiterNode expected, WaiterNode update);

    public abstract boolean isSupportedType(@NotNull CheckedType candidate);

    public abstract boolean isReady();

    @NotNull
    public abstract List filterList(@NotNull List items, @NotNull String hostname) throws SSLPeerUnverifiedException;

    @androidx.annotation.Nullable
    public abstract SampleDecodeResult decodeAudioBuffer(SampleInputBuffer input, ByteBuffer buffer);

    @androidx.annotation.Nullable
    public abstract Metadata decodeMetadataBuffer(Media3MetadataBuffer input, ByteBuffer buffer);

    @androidx.annotation.Nullable
    public abstract com.google.android.exoplayer2.metadata.Metadata decodeLegacyMetadataBuffer(ExoMetadataBuffer input, ByteBuffer buffer);

    public abstract void configure(@NotNull CodecSettings settings);

    public abstract void mergeNodes(WaiterNode node, WaiterNode next);

    /**
     * The trailing throw null is never reached, because throwUntypedUnsupported always throws; it
     * exists only because that helper is declared void and the method must still end in a return
     * or throw.
     */
    @Override
    public boolean W() {
        throwUntypedUnsupported();
        throw null;
    }

    @Override
    public abstract byte i0();

    @Override
    public char r() {
        throwUntypedUnsupported();
        throw null;
    }

    @Override
    public double q() {
        throwUntypedUnsupported();
        throw null;
    }

    @Override
    public float S() {
        throwUntypedUnsupported();
        throw null;
    }

    @Override
    public abstract int M();

    @Nullable
    public abstract Object resolveValue(@NotNull Object key);

    @Override
    public abstract long k();

    @Override
    public abstract short p();

    public abstract Map getValueMap();

    @Nullable
    public abstract ValueDeserializer resolveDeserializer(@Nullable String name, @NotNull KClass baseClass);

    @Nullable
    public abstract ValueSerializer createSerializer(@NotNull KClass baseClass, @NotNull Object value);

    @Nullable
    public abstract Object readObject(@NotNull SuspendCallback callback);

    @Nullable
    public abstract Object loadAsset(@NotNull AssetRequest request, @NotNull SuspendCallback callback);

    @Nullable
    public abstract Object loadWithTarget(@NotNull TargetRequest request, @NotNull SuspendCallback callback);

    @Nullable
    public abstract Object loadUriWithEvent(@NotNull Uri uri, @Nullable InputEvent event, @NotNull SuspendCallback callback);

    @Nullable
    public abstract Object loadUri(@NotNull Uri uri, @NotNull SuspendCallback callback);

    @Nullable
    public abstract Object lookupValue(@NotNull String key);


    /**
     * Accepts only an array-backed buffer at position 0 with arrayOffset 0, so that index 0 of the
     * backing array is the buffer's first byte. The result of that test goes to
     * SampleBufferChecks.checkArgument before decodeAudioBuffer runs.
     */
    @androidx.annotation.Nullable
    public SampleDecodeResult decodeFrame(SampleInputBuffer input) {
        ByteBuffer buffer = input.data;
        buffer.getClass();
        boolean wholeArray;
        if (buffer.position() == 0 && buffer.hasArray() && buffer.arrayOffset() == 0) {
            wholeArray = true;
        } else {
            wholeArray = false;
        }

        SampleBufferChecks.checkArgument(wholeArray);
        return this.decodeAudioBuffer(input, buffer);
    }

    /**
     * Same buffer layout test as decodeFrame, reported to MediaChecks before delegating to
     * decodeMetadataBuffer.
     */
    @androidx.annotation.Nullable
    public Metadata decodeMetadata(Media3MetadataBuffer input) {
        ByteBuffer buffer = input.data;
        buffer.getClass();
        boolean wholeArray;
        if (buffer.position() == 0 && buffer.hasArray() && buffer.arrayOffset() == 0) {
            wholeArray = true;
        } else {
            wholeArray = false;
        }

        MediaChecks.checkArgument(wholeArray);
        return this.decodeMetadataBuffer(input, buffer);
    }

    @androidx.annotation.Nullable
    public com.google.android.exoplayer2.metadata.Metadata decodeLegacyMetadata(ExoMetadataBuffer input) {
        ByteBuffer buffer = input.data;
        buffer.getClass();
        boolean wholeArray;
        if (buffer.position() == 0 && buffer.hasArray() && buffer.arrayOffset() == 0) {
            wholeArray = true;
        } else {
            wholeArray = false;
        }

        LegacyChecks.checkArgument(wholeArray);
        // When the input carries the Integer.MIN_VALUE flag, null is returned without calling
        // decodeLegacyMetadataBuffer.
        return input.getFlag(Integer.MIN_VALUE) ? null : this.decodeLegacyMetadataBuffer(input, buffer);
    }

    /**
     * This method, b, P and n all return this, so nested structures and inline values are handled
     * by the same object and share its state.
     */
    @Override
    @NotNull
    public StructureDecoder b_5(@NotNull SerialDescriptor descriptor) {
        descriptor.getClass();
        return this;
    }

    /**
     * A hook that runs before every element write; by default it only null-checks the descriptor.
     * Subclasses can override it to record which element comes next.
     */
    public void beginElement(@NotNull SerialDescriptor descriptor, int index) {
        descriptor.getClass();
    }

    @Override
    @NotNull
    public StructureEncoder b(@NotNull SerialDescriptor descriptor) {
        descriptor.getClass();
        return this;
    }

    @Override
    @NotNull
    public Decoder P(@NotNull SerialDescriptor descriptor) {
        descriptor.getClass();
        return this;
    }

    @Override
    public void u(boolean value) {
        throwNonSerializable(value);
    }

    /**
     * The element variants run beginElement and then the single-value method, so overriding u
     * alone changes both paths; the CompositeDescriptor variants skip the descriptor null check.
     */
    @Override
    public void encodeBooleanElement(@NotNull SerialDescriptor descriptor, int index, boolean value) {
        descriptor.getClass();
        beginElement(descriptor, index);
        u(value);
    }

    @Override
    public void f(byte value) {
        throwNonSerializable(value);
    }

    @Override
    public void encodeByteElement(@NotNull CompositeDescriptor descriptor, int index, byte value) {
        beginElement(descriptor, index);
        f(value);
    }

    @Override
    public void b0(char value) {
        throwNonSerializable(value);
    }

    @Override
    public void encodeCharElement(@NotNull CompositeDescriptor descriptor, int index, char value) {
        beginElement(descriptor, index);
        b0(value);
    }

    @Override
    public void H(double value) {
        throwNonSerializable(value);
    }

    @Override
    public void encodeDoubleElement(@NotNull SerialDescriptor descriptor, int index, double value) {
        beginElement(descriptor, index);
        H(value);
    }

    /**
     * Throws, reporting the boxed Integer class of index as the unsupported value.
     */
    @Override
    public void m(@NotNull SerialDescriptor descriptor, int index) {
        descriptor.getClass();
        throwNonSerializable(index);
    }

    @Override
    public void v(float value) {
        throwNonSerializable(value);
    }

    @Override
    public void encodeFloatElement(@NotNull SerialDescriptor descriptor, int index, float value) {
        descriptor.getClass();
        beginElement(descriptor, index);
        v(value);
    }

    @Override
    @NotNull
    public Encoder n(@NotNull SerialDescriptor descriptor) {
        descriptor.getClass();
        return this;
    }

    @Override
    public void C(int value) {
        throwNonSerializable(value);
    }

    @Override
    public void encodeIntElement(int index, int value, @NotNull SerialDescriptor descriptor) {
        descriptor.getClass();
        beginElement(descriptor, index);
        C(value);
    }

    @Override
    @NotNull
    public Encoder encodeInlineElement(@NotNull CompositeDescriptor descriptor, int index) {
        beginElement(descriptor, index);
        return n(descriptor.getElementDescriptor(index));
    }

    @Override
    public void Q(long value) {
        throwNonSerializable(value);
    }

    @Override
    public void encodeLongElement(@NotNull SerialDescriptor descriptor, int index, long value) {
        descriptor.getClass();
        beginElement(descriptor, index);
        Q(value);
    }

    /**
     * Null is rejected by default, which also makes encodeNullableSerializableElement throw for
     * null when the serializer's descriptor b() is false.
     */
    @Override
    public void V() {
        throw new CodecException("'null' is not supported by default");
    }

    /**
     * When the serializer's descriptor b() is true, the value goes to a0 even if it is null.
     * Otherwise a null value goes to V(), which throws by default, and a non-null value goes to
     * a0.
     */
    @Override
    public void encodeNullableSerializableElement(@NotNull SerialDescriptor descriptor, int index, @NotNull ValueSerializer serial, @Nullable Object value) {
        descriptor.getClass();
        serial.getClass();
        beginElement(descriptor, index);
        if (serial.getDescriptor().b()) {
            a0(serial, value);
            return;
        }
        if (value == null) {
            V();
            return;
        }
        a0(serial, value);

    }

    @Override
    public void encodeSerializableElement(@NotNull SerialDescriptor  descriptor, int index, @NotNull  ValueSerializer serializer, Object value) {
        descriptor.getClass();
        serializer.getClass();
        beginElement(descriptor, index);
        a0(serializer, value);
    }

    @Override
    public void t(short value) {
        throwNonSerializable(value);
    }

    @Override
    public void encodeShortElement(@NotNull CompositeDescriptor descriptor, int index, short value) {
        beginElement(descriptor, index);
        t(value);
    }

    @Override
    public void F(@NotNull String value) {
        value.getClass();
        throwNonSerializable(value);
    }

    @Override
    public void encodeStringElement(@NotNull SerialDescriptor descriptor, int index, @NotNull String value) {
        descriptor.getClass();
        value.getClass();
        beginElement(descriptor, index);
        F(value);
    }

    /**
     * Returns the resolved value only when key is non-null and resolveValue gives a non-null
     * result. A null key returns fallback without calling resolveValue, and a key that resolves to
     * null also returns fallback.
     */
    @Nullable
    public Object lookupOr(@Nullable Object key, @Nullable Object fallback) {
        Object resolved;
        if (key != null && (resolved = resolveValue(key)) != null) {
            key = resolved;
        } else {
            key = fallback;
        }

        return key;
    }
    @Override
    public int I(@NotNull SerialDescriptor descriptor) {
        descriptor.getClass();
        throwUntypedUnsupported();
        throw null;
    }

    /**
     * Because this returns true, decodeNullableSerializableElement calls G for every element
     * unless a subclass returns false here.
     */
    @Override
    public boolean e0() {
        return true;
    }

    @Override
    public boolean decodeBooleanElement(@NotNull SerialDescriptor descriptor, int index) {
        descriptor.getClass();
        return W();
    }

    @Override
    public byte decodeByteElement(@NotNull CompositeDescriptor descriptor, int index) {
        return i0();
    }

    @Override
    public char decodeCharElement(@NotNull CompositeDescriptor descriptor, int index) {
        return r();
    }

    @Override
    public double decodeDoubleElement(@NotNull SerialDescriptor descriptor, int index) {
        descriptor.getClass();
        return q();
    }

    @Override
    public float decodeFloatElement(@NotNull SerialDescriptor descriptor, int index) {
        descriptor.getClass();
        return S();
    }

    @Override
    @NotNull
    public Decoder decodeInlineElement(@NotNull CompositeDescriptor descriptor, int index) {
        return P(descriptor.getElementDescriptor(index));
    }

    @Override
    public int decodeIntElement(@NotNull SerialDescriptor descriptor, int index) {
        descriptor.getClass();
        return M();
    }

    @Override
    public long decodeLongElement(@NotNull SerialDescriptor descriptor, int index) {
        descriptor.getClass();
        return k();
    }

    /**
     * prev is ignored. With the default e0() the method never produces null itself, and the only
     * null comes from G.
     */
    @Override
    @Nullable
    public Object decodeNullableSerializableElement(@NotNull SerialDescriptor descriptor, int index, @NotNull ValueDeserializer deser, @Nullable Object prev) {
        descriptor.getClass();
        deser.getClass();
        return deser.getDescriptor().b() || this.e0() ? G(deser) : null;
    }

    @Override
    public Object decodeSerializableElement(@NotNull SerialDescriptor descriptor, int index, @NotNull ValueDeserializer deser, @Nullable Object prev) {
        descriptor.getClass();
        deser.getClass();
        return G(deser);
    }

    @Override
    @NotNull
    public String decodeStringElement(@NotNull SerialDescriptor descriptor, int index) {
        descriptor.getClass();
        return x();
    }

    @Override
    public short decodeShortElement(@NotNull CompositeDescriptor descriptor, int index) {
        return p();
    }



    /**
     * Always throws; the exception message names the runtime codec class as converted by
     * KotlinClasses.of.
     */
    @NotNull
    public void throwUntypedUnsupported() {
        throw new CodecException(KotlinClasses.of(this.getClass()) + " can't retrieve untyped values");
    }

    @Override
    @NotNull
    public String x() {
        throwUntypedUnsupported();
        throw null;
    }

    /**
     * Only null-checks the descriptor; the read of type has no effect.
     */
    @Override
    public void endStructure(SerialDescriptor descriptor) {
        int type = this.type;
        descriptor.getClass();
    }
    /**
     * Always throws. Calling C(5), for example, builds a message that names the boxed Integer
     * class and this codec's class.
     */
    public void throwNonSerializable(@NotNull Object value) {
        throw new CodecException("Non-serializable " + KotlinClasses.of(value.getClass()) + " is not supported by " + KotlinClasses.of(this.getClass()) + " encoder");
    }

    @Override
    public String toString() {
        switch (this.type) {
            case 18:
                return this.getValueMap().toString();
        }
        return super.toString();
    }
}
