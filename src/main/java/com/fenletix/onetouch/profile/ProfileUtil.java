/*
 * Static helpers that filter, convert and assemble lists of profiles. The matching helpers keep
 * every profile from one list that matches at least one profile in another, by issuer or by issuer
 * and username, using Profile's own equality methods. getTopLevelProfiles builds the combined
 * list: PKI profiles from storage, optionally without those whose authentication PKI data has
 * expired, plus OATH profiles that no stored PKI profile claims through id and parent_id, then
 * sorted. Every list-returning method builds a new list, except getTopLevelPKIProfiles when
 * expired profiles are requested.
 */
package com.fenletix.onetouch.profile;

import com.fenletix.commons.util.StringUtils;
import com.fenletix.onetouch.storage.Storage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ProfileUtil {
    /**
     * Keeps the input order and any duplicates of profilesToQuery. Each profile is checked against
     * the whole second list, so the cost is the product of the two sizes. An empty second list
     * gives an empty result.
     */
    public static List<Profile> getProfilesThatHasSameIssuer(List<Profile> profilesToQuery, List<Profile> profilesToQueryAgainst) {
        List<Profile> ret = new ArrayList<Profile>();

        for (Profile profileToQuery : profilesToQuery) {
            if (ProfileUtil.hasSameIssuer(profileToQuery, profilesToQueryAgainst))
                ret.add(profileToQuery);
        }

        return ret;
    }

    /**
     * Same scan as getProfilesThatHasSameIssuer, with isIssuerAndUsernameEqual as the match test.
     */
    public static List<Profile> getProfilesThatHasSameIssuerAndUsername(List<Profile> profilesToQuery, List<Profile> profilesToQueryAgainst) {
        List<Profile> ret = new ArrayList<Profile>();

        for (Profile profileToQuery : profilesToQuery) {
            if (ProfileUtil.hasSameIssuerAndUsername(profileToQuery, profilesToQueryAgainst))
                ret.add(profileToQuery);
        }

        return ret;
    }

    /**
     * Stops at the first match and returns false for an empty list.
     */
    private static boolean hasSameIssuerAndUsername(Profile profileToQuery, List<Profile> profilesToQueryAgainst) {
        for (Profile profileToQueryAgainst : profilesToQueryAgainst) {
            if (profileToQuery.isIssuerAndUsernameEqual(profileToQueryAgainst))
                return true;
        }

        return false;
    }

    private static boolean hasSameIssuer(Profile profileToQuery, List<Profile> profilesToQueryAgainst) {
        for (Profile profileToQueryAgainst : profilesToQueryAgainst) {
            if (profileToQuery.isIssuerEqual(profileToQueryAgainst))
                return true;
        }

        return false;
    }

    /**
     * Builds a throwaway ProfilePKI whose only assigned field is issuer and uses it as the left
     * side of isIssuerEqual, so the comparison rules stay in Profile. A null issuer is passed
     * through unchanged.
     */
    public static List<Profile> getProfilesUsingIssuer(List<Profile> profiles, String issuer) {
        Profile pattern = new ProfilePKI();
        pattern.issuer = issuer;

        List<Profile> ret = new ArrayList<Profile>();
        for (Profile profile : profiles) {
            if (pattern.isIssuerEqual(profile))
                ret.add(profile);
        }
        return ret;
    }

    /**
     * currentTime is handed straight to hasExpired, and getTopLevelPKIProfiles passes
     * System.currentTimeMillis(), so the unit there is milliseconds. Each profile costs one
     * storage lookup of its authentication PKI data, and only profiles whose data has not expired
     * are kept.
     */
    public static List<ProfilePKI> getValidProfiles(Storage storage, long currentTime) {
        List<ProfilePKI> profiles = storage.getProfilesPKI();
        List<ProfilePKI> ret = new ArrayList<ProfilePKI>();

        for (ProfilePKI profile : profiles) {
            if (!storage.getPKIDataForAuthentication(profile).hasExpired(currentTime))
                ret.add(profile);
        }

        return ret;
    }

    /**
     * Drops every element that isn't a ProfilePKI instead of failing on it. Nulls are dropped too,
     * because instanceof is false for null.
     */
    public static List<ProfilePKI> toPKI(List<Profile> profiles) {
        List<ProfilePKI> ret = new ArrayList<ProfilePKI>();

        for (Profile profile : profiles) {
            if (profile instanceof ProfilePKI)
                ret.add((ProfilePKI) profile);
        }

        return ret;
    }

    /**
     * Copies into a fresh ArrayList, so adding to the result, as getTopLevelProfiles does, leaves
     * the passed list untouched.
     */
    public static List<Profile> toProfiles(List<ProfilePKI> pki) {
        return new ArrayList<Profile>(pki);
    }

    public static List<Profile> toProfilesFromOATH(List<ProfileOATH> oath) {
        return new ArrayList<Profile>(oath);
    }

    public static String getIssuer(Profile profile) {
        if (!StringUtils.isEmptyOrNull(profile.issuer))
            return profile.issuer;

        // Falls back to the username when there is no issuer
        return StringUtils.preventNull(profile.username);
    }

    /**
     * Mirror of getIssuer with the two fields swapped.
     */
    public static String getUserName(Profile profile) {
        if (!StringUtils.isEmptyOrNull(profile.username))
            return profile.username;

        // Falls back to the issuer when there is no username
        return StringUtils.preventNull(profile.issuer);
    }

    /**
     * Linked means the OATH profile's parent_id equals this profile's id; see isLinked.
     */
    public static boolean hasLinkedOATHProfile(Profile profile, List<ProfileOATH> oathProfiles) {
        return getLinkedOATHProfile(profile, oathProfiles) != null;
    }

    /**
     * Returns the first linked OATH profile in list order. It returns null when none is linked,
     * which includes the case where profile.id is empty or null.
     */
    public static ProfileOATH getLinkedOATHProfile(Profile profile, List<ProfileOATH> oathProfiles) {
        for (ProfileOATH oathProfile : oathProfiles) {
            if (isLinked(profile, oathProfile))
                return oathProfile;
        }

        return null;
    }

    /**
     * An empty or null id never links, so no OATH profile can attach to a profile without an id,
     * whatever its parent_id holds.
     */
    public static boolean isLinked(Profile profile, ProfileOATH oathProfile) {
        return !StringUtils.isEmptyOrNull(profile.id) && StringUtils.equals(profile.id, oathProfile.parent_id);
    }

    /***
     * @param returnExpiredProfiles - if true, will return expired profiles as well, if false only unexpired profiles are returned
     */
    public static List<Profile> getTopLevelProfiles(Storage storage, boolean returnExpiredProfiles) {
        // Only top-level OATH profiles are appended. An OATH profile linked to a PKI profile stays
        // out even when that PKI profile was filtered out as expired, because
        // getTopLevelOATHProfiles checks against all stored PKI profiles.
        List<Profile> ret = toProfiles(getTopLevelPKIProfiles(storage, returnExpiredProfiles));
        List<ProfileOATH> oathProfiles = getTopLevelOATHProfiles(storage);

        ret.addAll(toProfilesFromOATH(oathProfiles));
        // Reassigned because sortAlphabetically returns a sorted copy rather than sorting in
        // place.
        ret = sortAlphabetically(ret);

        return ret;
    }

    /***
     * @param returnExpiredProfiles - if true, will return expired profiles as well, if false only unexpired profiles are returned
     */
    public static List<ProfilePKI> getTopLevelPKIProfiles(Storage storage, boolean returnExpiredProfiles) {
        // When expired profiles are requested, whatever list storage returns is passed on as is,
        // not copied.
        if (returnExpiredProfiles)
            return storage.getProfilesPKI();
        else
            return getValidProfiles(storage, System.currentTimeMillis());
    }

    public static List<ProfileOATH> getTopLevelOATHProfiles(Storage storage) {
        // For each OATH profile this scans every stored PKI profile, expired or not, so the cost
        // is the product of the two counts.
        List<ProfilePKI> pkiProfiles = storage.getProfilesPKI();
        List<ProfileOATH> oathProfiles = storage.getProfilesOATH();
        List<ProfileOATH> ret = new ArrayList<ProfileOATH>();

        for (ProfileOATH oathProfile : oathProfiles) {
            boolean noParent = true;

            for (ProfilePKI pkiProfile : pkiProfiles) {
                // An OATH profile is dropped once any PKI profile's id equals its parent_id. One
                // whose parent_id names no stored PKI profile is kept as top level.
                if (isLinked(pkiProfile, oathProfile))
                    noParent = false;
            }

            if (noParent)
                ret.add(oathProfile);
        }
        return ret;
    }

    public static List<Profile> sortAlphabetically(List<Profile> profiles) {
        // Sorts a copy with Collections.sort, which uses Profile's compareTo and is stable, so
        // profiles that compare equal keep their input order. The argument list is not reordered.
        List<Profile> ret = new ArrayList<Profile>(profiles);
        Collections.sort(ret);
        return ret;
    }
}
