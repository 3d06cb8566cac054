package settings;

/**
 * The flavour switches under their other name; all of them are feature.FeatureGate's.
 */
public class AppSettings extends feature.FeatureGate {
}
