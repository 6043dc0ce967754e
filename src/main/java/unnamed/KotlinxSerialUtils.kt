/*
 * Gathers helpers that share no state. They include a supplier that branches on its type code,
 * translation of a privacy state into regulation protobuf builders, and a binary search over glob
 * matcher offsets. There are also serialization descriptor and type helpers, a node-kind mapping
 * and a box scan over a zzagp input. applyRegs attaches the pub and CMP sections before it can
 * stop early on an unmatched enum value, so the builder may be left partly filled.
 */
package unnamed

import com.google.android.gms.internal.ads.zzagp
import com.google.android.gms.internal.ads.zzey
import com.google.android.gms.internal.measurement.zzoy
import com.google.android.gms.internal.measurement.zzpe
import com.google.android.gms.internal.measurement.zzpf
import com.google.android.gms.measurement.internal.zzfx

import io.bidmachine.protobuf.sdk.MaskedSignals
import io.bidmachine.protobuf.sdk.Regs
import io.bidmachine.protobuf.sdk.RestrictionKind
import io.bidmachine.protobuf.sdk.RestrictionMode

import java.io.IOException
import java.util.ArrayList
import java.util.HashSet

import kotlin.reflect.KClass
import kotlin.reflect.KType
import kotlin.reflect.KTypeParameter

import kotlinx.serialization.descriptors.SerialDescriptor

class KotlinxSerialUtils(@JvmField val type: Int) : ValueSupplier {

    /**
     * Type 6 takes its own path. Every other code, including the 7 of TYPE_SEVEN, yields the
     * result of zzoy.b.get().l().
     */
    override fun supply(): Any? {
        return when (type) {
            6 -> (zzpe.b.a.a as zzpf).zza()
            else -> {
                zzfx.a
                zzoy.b.get().l()
            }
        }
    }

    companion object {
        @JvmField
        val TYPE_SIX = KotlinxSerialUtils(6)
        @JvmField
        val TYPE_SEVEN = KotlinxSerialUtils(7)

        /**
         * Each nullable field of publisherRegs and cmpRegs is copied only when non-null, so absent
         * values are never set on the Pub and CMP builders. Both sections are attached before the
         * restriction level is mapped.
         */
        @JvmStatic
        public fun applyRegs(builder: Regs.Builder, signals: MaskedSignals.Builder, state: PrivacyState) {
            val pubRegs = state.publisherRegs
            val pubBuilder = Regs.Pub.newBuilder()
            val consentString = pubRegs.consentString
            if (consentString != null) {
                pubBuilder.setConsentString(ProtoValues.stringValue(consentString))
            }
            val gdprZone = pubRegs.gdprZone
            if (gdprZone != null) {
                pubBuilder.setGdprZone(ProtoValues.boolValue(gdprZone))
            }
            val gdprConsent = pubRegs.gdprConsent
            if (gdprConsent != null) {
                pubBuilder.setGdprConsent(ProtoValues.boolValue(gdprConsent))
            }
            val coppa = pubRegs.coppa
            if (coppa != null) {
                pubBuilder.setCoppa(ProtoValues.boolValue(coppa))
            }
            val ccpa = pubRegs.ccpa
            if (ccpa != null) {
                pubBuilder.setCcpa(ProtoValues.stringValue(ccpa))
            }
            val gpp = pubRegs.gpp
            if (gpp != null) {
                pubBuilder.setGpp(ProtoValues.stringValue(gpp))
            }
            val nonPersonalized = pubRegs.nonPersonalized
            if (nonPersonalized != null) {
                pubBuilder.setNonPersonalized(ProtoValues.boolValue(nonPersonalized))
            }
            val gppSid = pubRegs.gppSid
            // Each gppSid element is cast to Number and truncated with toInt, so a non-numeric
            // element throws ClassCastException. Null and empty lists add nothing.
            if (gppSid != null && !gppSid.isEmpty()) {
                for (sid in gppSid) {
                    pubBuilder.addGppSid((sid as Number).toInt())
                }
            }
            builder.setPub(pubBuilder)

            val cmpRegs = state.cmpRegs
            val cmpBuilder = Regs.CMP.newBuilder()
            val tcfV1String = cmpRegs.tcfV1String
            if (tcfV1String != null) {
                cmpBuilder.setTcfV1String(ProtoValues.stringValue(tcfV1String))
            }
            val tcfV1Zone = cmpRegs.tcfV1Zone
            if (tcfV1Zone != null) {
                cmpBuilder.setTcfV1Zone(ProtoValues.boolValue(tcfV1Zone))
            }
            val tcfV2String = cmpRegs.tcfV2String
            if (tcfV2String != null) {
                cmpBuilder.setTcfV2String(ProtoValues.stringValue(tcfV2String))
            }
            val tcfV2Zone = cmpRegs.tcfV2Zone
            if (tcfV2Zone != null) {
                cmpBuilder.setTcfV2Zone(ProtoValues.boolValue(tcfV2Zone))
            }
            val cmpCcpa = cmpRegs.ccpa
            if (cmpCcpa != null) {
                cmpBuilder.setCcpa(ProtoValues.stringValue(cmpCcpa))
            }
            val cmpGpp = cmpRegs.gpp
            if (cmpGpp != null) {
                cmpBuilder.setGpp(ProtoValues.stringValue(cmpGpp))
            }
            val cmpGppSid = cmpRegs.gppSid
            if (cmpGppSid != null && !cmpGppSid.isEmpty()) {
                for (sid in cmpGppSid) {
                    cmpBuilder.addGppSid((sid as Number).toInt())
                }
            }
            builder.setCmp(cmpBuilder)

            // Suppose level matches none of the three known values and Branches.unmatched()
            // returns. The function then stops here, leaving pub and CMP set but persisted mode,
            // masked signals and restriction kinds unset.
            val mode = when (state.level) {
                RestrictionLevel.STRICT -> RestrictionMode.RESTRICTION_MODE_STRICT
                RestrictionLevel.MODERATE -> RestrictionMode.RESTRICTION_MODE_MODERATE
                RestrictionLevel.OPEN -> RestrictionMode.RESTRICTION_MODE_OPEN
                else -> {
                    Branches.unmatched()
                    return
                }
            }
            builder.setPersistedMode(mode)
            builder.setMaskedSignals(signals)

            val restrictions = state.restrictions
            // Kinds are collected into a list first and added only after the whole loop. An
            // unmatched reason that returns from inside the loop therefore adds none of them, so
            // [COPPA, unknown] adds nothing. An empty restrictions set skips this block entirely.
            val reasons: Iterable<*>? = if (!restrictions.isEmpty()) restrictions else null
            if (reasons != null) {
                val kinds = ArrayList<RestrictionKind>(IterableSizes.sizeOrDefault(reasons, 10))
                for (reason in reasons as Iterable<RestrictionReason>) {
                    val kind = when (reason) {
                        RestrictionReason.COPPA -> RestrictionKind.RESTRICTION_KIND_COPPA
                        RestrictionReason.NON_PERSONALIZED -> RestrictionKind.RESTRICTION_KIND_NON_PERSONALIZED
                        RestrictionReason.GDPR_NO_CONSENT -> RestrictionKind.RESTRICTION_KIND_GDPR_NO_CONSENT
                        RestrictionReason.CCPA_OPT_OUT -> RestrictionKind.RESTRICTION_KIND_CCPA_OPT_OUT
                        RestrictionReason.NONE -> RestrictionKind.RESTRICTION_KIND_NONE
                        else -> {
                            Branches.unmatched()
                            return
                        }
                    }
                    kinds.add(kind)
                }
                for (kind in kinds) {
                    builder.addRestrictionKinds(kind)
                }
            }
        }

        /**
         * Searches matcher.offsets for lastPathLength + 1 over indices 0 to entries.size - 1. It
         * returns a matching index or, when the target is absent, the insertion point low. With
         * offsets [2, 5, 9], lastPathLength 4 seeks 5 and returns 1. lastPathLength 6 seeks 7,
         * narrows to low 2 and high 1, stores -3 and inverts it to 2. With duplicate offsets, any
         * matching index may be returned.
         */
        @JvmStatic
        public fun binarySearchIndex(
            matcher: GlobMatcher,
            lastPathLength: Int
        ): Int {
            val offsets = matcher.offsets
            val target = lastPathLength + 1
            var low = 0
            var high = matcher.entries.size - 1
            var index: Int
            while (true) {
                if (low > high) {
                    index = -low - 1
                    break
                }
                // ushr keeps the midpoint correct even when low + high overflows Int.
                index = (low + high) ushr 1
                val value = offsets[index]
                if (value < target) {
                    low = index + 1
                    continue
                }
                if (value <= target) {
                    break
                }
                high = index - 1
            }
            return if (index >= 0) index else index.inv()
        }

        @JvmField
        val EMPTY_DESCRIPTORS: Array<SerialDescriptor> = emptyArray()

        /**
         * Null and empty lists both return the shared EMPTY_DESCRIPTORS instance, and any other
         * list gets a new array.
         */
        @JvmStatic
        public fun toDescriptorArray(typeParameterDescriptors: List<SerialDescriptor>?): Array<SerialDescriptor> =
            (if (typeParameterDescriptors.isNullOrEmpty()) null else typeParameterDescriptors)?.toTypedArray() ?: EMPTY_DESCRIPTORS

        /**
         * CachedElementNames supplies its own set. Otherwise names are gathered by index into a
         * new HashSet, where duplicate names collapse into one entry.
         */
        @JvmStatic
        public fun SerialDescriptor.getElementNameSet(): Set<String> =
            if (this is CachedElementNames) elementNames() else HashSet<String>(elementsCount).apply { for (i in 0 until elementsCount) add(getElementName(i)) }

        /**
         * A KTypeParameter classifier throws IllegalArgumentException. A null classifier, like any
         * other non-KClass one, falls through to Failures.fail.
         */
        @JvmStatic
        public fun KType.getKClassOf(): KClass<*> =
            when (val classifier = classifier) {
                is KClass<*> -> classifier
                is KTypeParameter -> throw IllegalArgumentException(
                    "Captured type parameter $classifier from generic non-reified function. " +
                            "Such functionality cannot be supported because $classifier is erased, either " +
                            "specify serializer explicitly or make calling function inline with reified $classifier."
                )
                else -> Failures.fail(classifier, "Only KClass supported as classifier, got ")
            }

        /**
         * simpleName is null for local and anonymous classes, so the message then uses the
         * fallback text.
         */
        @JvmStatic
        public fun KClass<*>.throwSerializerNotFound(): Nothing =
            throw MissingSerializerException(
                StringConcat.join(
                    "Serializer for class '",
                    simpleName ?: "<local class name not available>",
                    "' is not found.\nPlease ensure that class is marked as '@Serializable' and that the serialization compiler plugin is applied.\n"
                )
            )

        /**
         * Kinds 3 and 7 share KIND_THREE, and unlisted kinds such as 2 or 4 get KIND_DEFAULT. The
         * raw kind is still passed along, so kind 7 yields KIND_THREE with 7 kept.
         */
        @JvmStatic
        public fun createNodeInfo(mapping: NodeMapping): NodeInfo =
            NodeInfo(
                when (mapping.kind) {
                    1 -> NodeInfo.KIND_ONE
                    3, 7 -> NodeInfo.KIND_THREE
                    5 -> NodeInfo.KIND_FIVE
                    6 -> NodeInfo.KIND_SIX
                    else -> NodeInfo.KIND_DEFAULT
                },
                mapping.kind,
                mapping.detail
            )

        /**
         * Scans boxes from the start of the input. The first box must match the expected type and
         * brand. Each later box either ends the search with true or has its data size passed to c.
         * The scan returns false whenever e returns false, a box is undersized or a first-box
         * check fails.
         */
        @JvmStatic
        @Throws(IOException::class)
        public fun zzagp.seekAtom(throwOnFail: Boolean): Boolean {
            val scratch = zzey(16)
            var hasQuicktimeFtyp = true

            while (true) {
                scratch.y(8)
                if (!e(scratch.a, 0, 8, true)) {
                    return false
                }

                var atomSartPosition = scratch.N()
                val atomType = scratch.b()

                var headerSize = 8
                // A first size value of 1 takes the 16-byte header path: e is called with offset 8
                // and length 8, and the size is then taken from j(). A box whose j() gives 40 thus
                // has 24 bytes of data.
                if (atomSartPosition == 1L) {
                    if (!e(scratch.a, 8, 8, true)) {
                        return false
                    }

                    scratch.C(16)
                    atomSartPosition = scratch.j()
                    headerSize = 16
                }

                // A size smaller than its own header is rejected, which also keeps atomDataSize
                // from going negative.
                if (atomSartPosition < headerSize) {
                    return false
                }

                var atomDataSize = (atomSartPosition - headerSize).toInt()
                if (hasQuicktimeFtyp) {
                    // the first box has to be 'ftyp' with the 'heic' brand
                    if (atomType != 1718909296 || atomDataSize < 8) {
                        return false
                    }

                    scratch.y(4)
                    h(0, 4, scratch.a)
                    if (scratch.b() != 1751476579) {
                        return false
                    }

                    // With throwOnFail false, the scan ends here with true once the first box has
                    // passed its checks.
                    if (!throwOnFail) {
                        return true
                    }
                    // The brand check used four of the data bytes, so only the remainder goes to
                    // c. A first box of size 24 has 16 data bytes and passes 12.
                    atomDataSize -= 4
                    c(atomDataSize)
                } else {
                    // 'mpvd' box reached
                    if (atomType == 1836086884) {
                        return true
                    }
                    // Later boxes with zero data size skip the call to c and go straight to the
                    // next header.
                    if (atomDataSize != 0) {
                        c(atomDataSize)
                    }
                }
                // Only the first pass applies the type and brand checks, and every later pass
                // looks for the ending type instead.
                hasQuicktimeFtyp = false
            }
        }
    }
}
