/*
 * Holds a set of privacy consent values: two TCF strings with their subject flags, a CCPA string,
 * a GPP string and a list of GPP ids. equals, hashCode and toString each cover these seven fields
 * and leave lazyHolder out, so two instances with the same values are equal.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class PlatformPrivacySettings {
    public final String ccpa;
    public final String tcfV1;
    public final String tcfV2;
    public final Boolean tcfV1Subject;
    public final Boolean tcfV2Subject;
    public final String gppString;
    public final List gppIds;
    public final LazyHolder lazyHolder;

    public PlatformPrivacySettings(String tcfV1, Boolean tcfV1Subject, String tcfV2, Boolean tcfV2Subject, String ccpa, String gppString, ArrayList gppIds) {
        this.tcfV1 = tcfV1;
        this.tcfV1Subject = tcfV1Subject;
        this.tcfV2 = tcfV2;
        this.tcfV2Subject = tcfV2Subject;
        this.ccpa = ccpa;
        this.gppString = gppString;
        this.gppIds = gppIds;
        // Created last, after every field is assigned, because the initializer receives this
        // object.
        this.lazyHolder = new LazyHolder<>(new SettingsInitializer(this, 1));
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        // instanceof is false for null, so equals(null) returns false.
        if (!(obj instanceof PlatformPrivacySettings)) return false;

        PlatformPrivacySettings other = (PlatformPrivacySettings) obj;
        if (!Equality.areEqual(this.tcfV1, other.tcfV1)) return false;
        if (!Equality.areEqual(this.tcfV1Subject, other.tcfV1Subject)) return false;
        if (!Equality.areEqual(this.tcfV2, other.tcfV2)) return false;
        if (!Equality.areEqual(this.tcfV2Subject, other.tcfV2Subject)) return false;
        if (!Equality.areEqual(this.ccpa, other.ccpa)) return false;
        if (!Equality.areEqual(this.gppString, other.gppString)) return false;
        if (!Equality.areEqual(this.gppIds, other.gppIds)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // Each field is added and the total multiplied by 31, with a null field counting 0; if
        // every field is null the hash is 0.
        int result = (this.tcfV1 == null ? 0 : this.tcfV1.hashCode()) * 31;
        result = (result + (this.tcfV1Subject == null ? 0 : this.tcfV1Subject.hashCode())) * 31;
        result = (result + (this.tcfV2 == null ? 0 : this.tcfV2.hashCode())) * 31;
        result = (result + (this.tcfV2Subject == null ? 0 : this.tcfV2Subject.hashCode())) * 31;
        result = (result + (this.ccpa == null ? 0 : this.ccpa.hashCode())) * 31;
        result = (result + (this.gppString == null ? 0 : this.gppString.hashCode())) * 31;
        return result + (this.gppIds != null ? this.gppIds.hashCode() : 0);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        // The fields are printed in constructor order, not in the order they are declared.
        sb.append("PlatformPrivacySettings(tcfV1=");
        sb.append(this.tcfV1);
        sb.append(", tcfV1Subject=");
        sb.append(this.tcfV1Subject);
        sb.append(", tcfV2=");
        sb.append(this.tcfV2);
        sb.append(", tcfV2Subject=");
        sb.append(this.tcfV2Subject);
        sb.append(", ccpa=");
        sb.append(this.ccpa);
        sb.append(", gppString=");
        sb.append(this.gppString);
        sb.append(", gppIds=");
        sb.append(this.gppIds);
        sb.append(')');
        return sb.toString();
    }
}
