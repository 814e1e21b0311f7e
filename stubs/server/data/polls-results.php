[
 {
  "poll_id": "1",
  "poll_question": "Which show do you like most?",
  "option_txt_1": "Morning Glow",
  "option_id_1": "11",
  "option_result_1": "5",
  "option_txt_2": "Night Ferry",
  "option_id_2": "12",
  "option_result_2": "3",
  "option_txt_3": "Weekend Mix",
  "option_id_3": "13",
  "option_result_3": "2"
 },
 {
  "poll_id": "2",
  "poll_question": "More jazz on weekdays?",
  "option_txt_1": "Yes",
  "option_id_1": "21",
  "option_result_1": "4",
  "option_txt_2": "No",
  "option_id_2": "22",
  "option_result_2": "1"
 }
]
