/*
 * Maps a class to the OSGi bundle that loaded it and derives facts from that bundle: its signer
 * certificates, and the nearest caller on the call stack that belongs to another bundle.
 * getCertificatesFromClass chains getBundleFromClass into a Certificates view that queries the
 * bundle each time one of its methods runs. getCallerOfBundle walks a class context outward from
 * the target class until the bundle changes or no caller remains. calculateFingerprint hashes a
 * certificate's public key.
 */
package com.zalralix.equinox;

import com.zalralix.util.McClassUtil;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;

import java.security.cert.X509Certificate;
import java.util.Deque;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

public final class McBundleClassUtil {

	private McBundleClassUtil() {
	}

	/** Returns the bundle associated with the class */
	public static MiOpt<Bundle> getBundleFromClass(final Class<?> classFromBundle) {
		// FrameworkUtil.getBundle yields null for a class that was not loaded by a bundle, and
		// that result is wrapped in the optional here.
		return McOpt.opt(FrameworkUtil.getBundle(classFromBundle));
	}

	public static MiOpt<Certificates> getCertificatesFromClass(final Class<?> classFromBundle) {
		final MiOpt<Bundle> bundle = getBundleFromClass(classFromBundle);
		if (bundle.isDefined()) {
			return McOpt.<Certificates>opt(getCertificatesFromBundle(bundle.get()));
		} else {
			return McOpt.<Certificates>none();
		}
	}

	public static Certificates getCertificatesFromBundle(final Bundle bundle) {
		// Only the bundle reference is kept, so the certificates are read from the bundle on every
		// getAll or getTrusted call rather than once at creation.
		return new CertImpl(bundle);
	}

	/**
	 * Returns the first class in the call stack that don't belong to same bundle as the target class.
	 */
	public static MiOpt<Class<?>> getCallerOfBundle(final Class<?> targetClass) {
		return getCallerOfBundle(targetClass, McClassUtil.getClassContext());
	}

	public static MiOpt<Class<?>> getCallerOfBundle(final Class<?> targetClass, final Deque<Class<?>> classContext) {
		final MiOpt<Bundle> targetBundle = getBundleFromClass(targetClass);
		MiOpt<Bundle> callingBundle = targetBundle;
		MiOpt<Class<?>> optClass = McOpt.none();

		// The walk starts at the target's own bundle and moves one caller outward per pass, from
		// the target class first and then from the last class found. It stops at the first caller
		// whose bundle differs, or at a caller that has no bundle, and that caller is returned. If
		// the stack runs out, or the target itself has no bundle, none is returned.
		while (callingBundle.isDefined() && callingBundle.equalsTS(targetBundle)) {
			optClass = McClassUtil.getCallerOf(optClass.getElse(targetClass), classContext);
			if (optClass.isDefined()) {
				callingBundle = getBundleFromClass(optClass.get());
			} else {
				callingBundle = McOpt.none();
			}
		}

		return optClass;
	}

	public static final String ZALRALIX_AUTHORIZATION_MANIFEST_HEADER = "Zalralix-Authorization";

	public interface Certificates {

		Map<X509Certificate, List<X509Certificate>> getTrusted();

		Map<X509Certificate, List<X509Certificate>> getAll();
	}

	private static final class CertImpl implements Certificates {

		private final Bundle bundle;

		CertImpl(final Bundle bundle) {
			this.bundle = bundle;
		}

		@Override
		public Map<X509Certificate, List<X509Certificate>> getAll() {
			// SIGNERS_ALL includes every signer, trusted or not. Each map key is a signer
			// certificate and its value is that signer's certificate chain.
			return this.bundle.getSignerCertificates(Bundle.SIGNERS_ALL);
		}

		@Override
		public Map<X509Certificate, List<X509Certificate>> getTrusted() {
			// SIGNERS_TRUSTED limits the result to signers whose chains the framework trusts.
			return this.bundle.getSignerCertificates(Bundle.SIGNERS_TRUSTED);
		}

		@Override
		public String toString() {
			return "Certificates [bundle=" + this.bundle.getSymbolicName() + "]";
		}
	}

	public static String calculateFingerprint(final X509Certificate cert) {
		// The SHA-1 hex digest covers only the encoded public key and not the whole certificate,
		// so two certificates for the same key get the same fingerprint.
		return DigestUtils.shaHex(cert.getPublicKey().getEncoded());
	}

}
