package SensorBase;

/**
 * 算法锁对象
 */
public class LMSToken {
}
