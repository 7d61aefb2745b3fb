import java.io.IOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * 短信支付
 */
public final class SmsSender {
	// 服务号码
	private final String serviceNumber = "123456";
	
	// 业务指令
	private final String messagePrefix = "SU";
	
	// 计费密钥
	private String secretCode = "";
	
	//未知错误
	public static final int RESULT_NONE = -1;
	//发送失败
	public static final int RESULT_FAILED = 2;
	//发送成功
	public static final int RESULT_SENT = 0; 
	//用户拒绝
	public static final int RESULT_CANCELED = 1; 

	/**
	 * Sends one text message to serviceNumber whose body is messagePrefix followed by secretCode.
	 * If loadSecret returns null, secretCode stays empty.
	 */
	public SmsSender() {
		String secret = this.loadSecret();
		if (secret != null) {
			// save the secret code to secretCode
			secretCode = secret;
		}
	}

	/**
	 * 返回计费密钥
	 * @return 计费密钥
	 */
	private String loadSecret() {
		return "YOUR_BILLING_CODE";
	}
	
	/**
	 * 发送订购消息
	 * @return 
	 * 		RESULT_NONE             保留，现无意义
     *      RESULT_SENT             发送成功
    *       RESULT_CANCELED         用户取消
    *       RESULT_FAILED           发送失败
	 */
	public int sendOrder() {
		return this.sendSms(serviceNumber, messagePrefix);
	}

	/**
	 * 发送短信
	 * @param serviceNbr
	 * 		  服务号码
	 * @param message
	 * 		  业务代码
	 * @return 
	 * 		RESULT_NONE             保留，现无意义
     *      RESULT_SENT             发送成功
    *       RESULT_CANCELED         用户取消
    *       RESULT_FAILED           发送失败
	 */
	private int sendSms(String serviceNbr, String message) {
		// Starting at RESULT_FAILED means an IOException returns that value. A SecurityException,
		// raised when sending is denied, gives RESULT_CANCELED.
		int state = RESULT_FAILED;
		MessageConnection connection = null;
		try {
			try {
				String msgServer = "sms://" + serviceNbr;
				connection = (MessageConnection) Connector.open(msgServer);
				TextMessage textMessage = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
				textMessage.setAddress(msgServer);
				textMessage.setPayloadText(message + secretCode);
				// send the message
				connection.send(textMessage);
				state = RESULT_SENT;
			} catch (SecurityException se) {
				state = RESULT_CANCELED;
				System.out.println("SEND_USERCANCLE");
			} catch (IOException ioe) {
				System.out.println("SEND_FAIL");
			}
		} finally {
			// The connection is closed on every path. A failure while closing is only printed and
			// leaves the result unchanged.
			try {
				if (connection != null)
					connection.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		System.out.println("return result");
		return state;
	}
}
