package ValtaZa;

public class AwsRegions {
  /**
   * a region name in the us-east-1 form: "US_EAST_1" and "us east 1" give us-east-1
   */
  public static String normalize(String region) {
    return ConfigUtil.clean(region).toLowerCase().replaceAll("[\\s_]+", "-");
  }
}
