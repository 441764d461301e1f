package androidx.databinding;

/**
 * The app-wide mapper: the app module's mapper and, through it, its libraries' mappers.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  /**
   * Only the app module's mapper is registered here.
   */
  DataBinderMapperImpl() {
    // Library mappers are reached through this one.
    addMapper(new com.soldavia.multimeter.DataBinderMapperImpl());
  }
}
